/*
 * Holds a fixed table of eighteen pet ids; createPetInfo names every one.
 */
package com.solvonex.widgets.digipet.util;

public class PetIds{

    public static final int[] petIds = {

            1100,1200,1300,1301,1302,

            1400,1401,1402,1403,
            1404,1405,1406,1407,
            1408,

            1500,1501,1502,

            1600

    };

}
