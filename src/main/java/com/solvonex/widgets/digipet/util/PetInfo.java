package com.solvonex.widgets.digipet.util;

/**
 * The data of one pet id, as PetUtils.createPetInfo fills it.
 */
public class PetInfo {

    public int id;

    /**
     * Last two digits of the id, the branch of the evolution tree.
     */
    public int variant;

    /**
     * Hundreds digit of the id: 0 egg, 1 baby, 2 and 3 child, 4 adult, 5 perfect, 6 ultimate, 7
     * never evolves.
     */
    public int type;

    public String name;

    public int spriteCount;

    public int minValue;

    /**
     * Pet checks, 5 minutes apart, until the next evolution: 12 is one hour.
     */
    public int maxValue;
}
