/*
 * Holds one widget pet's state: stats such as health, happy, water and light, evolution points,
 * feed counters, care flags and the species data built from its pet id. Most mutators clamp their
 * values, capping health and happy at 100 and capping water at 100 in addWater. Water and light
 * depend on the current weather from PetWidgetApp, and poo timing and sleep depend on the current
 * clock. changePetId swaps the species data and resets the evolution points from it.
 */
package com.solvonex.widgets.digipet;

import weather.WeatherInfo;

import com.b.a.m;
import com.solvonex.widgets.digipet.util.PetInfo;
import com.solvonex.widgets.digipet.util.PetUtils;
import com.solvonex.widgets.digipet.util.WeatherIcons;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class Pet {

	/**
	 * Mood codes set by setMoodAlert and setMoodWeak and returned by getCondition; clearMood sets
	 * mood to 0.
	 */
	private static final int ALERT = 3;
	private static final int WEAK = 1;
	/**
	 * Species info built by PetUtils.createPetInfo from the pet id and replaced by changePetId.
	 */
	private PetInfo data;

	private Date lastCallTime;
	/**
	 * Starts null; it has to be set before isPooDue, because Date.after throws on a null argument.
	 */
	private Date nextPooTime;
	private boolean sleeping;
	private boolean lampOn;
	private int poops;

	private int rowId;
	private int widgetId;
	private int petId;
	private int bgId;
	private String name;
	private int power;
	/**
	 * updateStatus never changes status 3.
	 */
	private int status;
	private int mood;
	private int age;
	private int happy;
	private int health;

	private int water;
	private int light;
	private String evoTree;
	private boolean hasShelter;
	private boolean hasUvLamp;
	/**
	 * Starts at the species maxValue; canEvolve requires it to be 0 or below.
	 */
	private int evoPoints;
	private int feedA;
	private int feedB;
	private int feedC;
	private Date createTime;
	private int distributes;
	private int calls;
	private int wins;
	private int battles;
	private boolean active;

	/**
	 * Spreads poo scheduling over a 60-minute window.
	 */
	private Random random = new Random();

	/**
	 * Water is raised to half the weather's humidity when at or below it, and the raised value is
	 * kept. Example: humidity "60", water 25 gives 30. If humidity can't be read or parsed, water
	 * is returned unchanged.
	 */
	public int getWater() {
		try {

			// water never drops below half of this value
			String sHumidity = PetWidgetApp.getInstance().getWeather().getHumidity();
			int humidity = Integer.parseInt(sHumidity);
			double minWater = (.5) * humidity;
			if (this.water <= minWater) {
				this.water = (int) minWater;
			}
		} catch (Exception e) {
		}

		return this.water;

	}

	public int getWidgetId() {
		return widgetId;
	}

	public int getWins() {
		return wins;
	}

	public boolean getActive() {
		return active;
	}

	/**
	 * Requires evoPoints at or below 0 and type not 7. The allowed types are 0 to 5 when m.a().b()
	 * returns true, and 0 to 3 otherwise. Example: type 4 with zero points evolves only in the
	 * first case.
	 */
	public boolean canEvolve() {
		boolean res = false;

		if (this.evoPoints <= 0 && data.type != 7) {
			if (m.a().b()) {
				switch (this.data.type) {

					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						res = true;
						break;
					default:
						res = false;
						break;
				}

			} else {
				switch (this.data.type) {
					case 0:
					case 1:
					case 2:
					case 3:
						res = true;
						break;
					default:
						res = false;
						break;
				}

			}

		}

		return res;
	}

	public boolean getLampOn() {
		return lampOn;
	}

	public boolean getSleeping() {
		return sleeping;
	}

	public void decreaseHappy() {
		if (happy > 0) {
			happy--;
		}
	}

	public void clearMood() {
		mood = 0;
	}

	public void setMoodAlert() {
		mood = ALERT;
	}

	public void setMoodWeak() {
		mood = WEAK;
	}

	/**
	 * Example: happy 98 becomes 100, not 102.
	 */
	public void increaseHappy() {
		happy += 4;
		if (happy > 100) {
			happy = 100;
		}
	}

	public boolean isPooDue() {
		Date now = new Date();
		return now.after(nextPooTime);
	}

	public boolean isSleepTime() {
		Date now = new Date();
		return PetUtils.isNightTime(now);
	}

	/**
	 * Type 0 never poops. Other types add one poop, up to 5, and get the next time 180 to 239
	 * minutes ahead; for example, nextInt returning 30 gives 210 minutes.
	 */
	public void schedulePoo() {
		if (this.data.type != 0) {
			if (poops < 5) {
				poops++;
			}
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MINUTE, random.nextInt(60) + 180);
			nextPooTime = cal.getTime();
		}
	}

	/**
	 * Example: water 90 becomes 100. Unlike getWater and reduceWater, this method doesn't read the
	 * weather.
	 */
	public void addWater() {
		water += 20;
		if (water > 100) {
			water = 100;
		}
	}

	/**
	 * Name and starting evoPoints come from the PetInfo built for petId; the pet starts awake with
	 * the lamp on.
	 */
	public Pet(int widgetId, int petId, String name) {
		this.widgetId = widgetId;
		this.petId = petId;
		this.data = PetUtils.createPetInfo(petId);
		this.name = data.name;

		this.evoPoints = data.maxValue;

		sleeping = false;
		lampOn = true;
	}

	public String getEvoTree() {
		return evoTree;
	}

	/**
	 * Example: health 10 minus 25 gives 0.
	 */
	public void reduceHealth(int am) {
		health -= am;
		if (health < 0) {
			health = 0;
		}
	}

	public void setEvoTree(String evoTree) {
		this.evoTree = evoTree;
	}

	public void setCreateTime(Date time) {
		this.createTime = time;
	}

	public void setHasShelter(boolean hasShelter) {
		this.hasShelter = hasShelter;
	}

	/**
	 * The name is left unchanged; only the species data and evoPoints are reset.
	 */
	public void changePetId(int petId) {
		this.petId = petId;
		this.data = PetUtils.createPetInfo(petId);
		this.evoPoints = data.maxValue;
	}

	public void setLastCallTime(Date time) {
		lastCallTime = time;
	}

	public void setHasUvLamp(boolean hasUvLamp) {
		this.hasUvLamp = hasUvLamp;
	}

	public boolean getHasShelter() {
		return hasShelter;
	}

	public void setNextPooTime(Date time) {
		this.nextPooTime = time;
	}

	public boolean getHasUvLamp() {
		return hasUvLamp;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Types 0, 1 and 2 add 30, 20 and 10 health and bump their own counter; other values change
	 * nothing. Example: health 85 fed type 0 gives 100.
	 */
	public void feed(int bugType) {
		// 0 A, 1 B, 2 C
		switch (bugType) {
			case 0:
				health += 30;
				feedA++;
				break;
			case 1:
				health += 20;
				feedB++;
				break;
			case 2:
				health += 10;
				feedC++;
				break;
		}
		if (health > 100) {
			health = 100;
		}
	}

	public int getRowId() {
		return rowId;
	}

	public void setLampOn(boolean isLampOn) {
		lampOn = isLampOn;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public int getAge() {
		return age;
	}

	public void setSleeping(boolean value) {
		sleeping = value;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getBattles() {
		return battles;
	}

	/**
	 * Status 3 is never changed here. Sick with status 0 gives 1; every other case gives 0, so
	 * repeated sick calls alternate 0 and 1.
	 */
	public void updateStatus(boolean sick) {
		if (this.status != 3) {

			if (sick && this.status == 0) {
				this.status = 1;
			} else {
				this.status = 0;
			}

		}

	}

	public void setBgId(int bgId) {
		this.bgId = bgId;
	}

	public int getBgId() {
		return bgId;
	}

	public void setBattles(int battles) {
		this.battles = battles;
	}

	public int getCalls() {
		return calls;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCalls(int calls) {
		this.calls = calls;
	}

	public PetInfo getData() {
		return data;
	}

	public void setDistributes(int distributes) {
		this.distributes = distributes;
	}

	public int getDistributes() {
		return distributes;
	}

	public void setEvoPoints(int points) {
		this.evoPoints = points;
	}

	public int getEvoPoints() {
		return evoPoints;
	}

	public void setFeedA(int feed) {
		feedA = feed;
	}

	public int getFeedA() {
		return feedA;
	}

	public void setFeedB(int feed) {
		feedB = feed;
	}

	public int getFeedB() {
		return feedB;
	}

	public void setFeedC(int feed) {
		feedC = feed;
	}

	public void setHappy(int happy) {
		this.happy = happy;
	}

	public int getFeedC() {
		return feedC;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public int getHappy() {
		return happy;
	}

	public void setLight(int light) {
		this.light = light;
	}

	public int getHealth() {
		return health;
	}

	public void setMood(int mood) {
		this.mood = mood;
	}

	public Date getLastCallTime() {
		return lastCallTime;
	}

	public void setPoops(int poops) {
		this.poops = poops;
	}

	/**
	 * Light starts at 50, takes the icon's light for weather codes below
	 * WeatherIcons.ICONS.length, then gets 15 added with a UV lamp, or else 15 taken away with a
	 * shelter; the lamp wins if both are set. Without weather, 50 is returned and the stored light
	 * is left unchanged. Example: icon light 40 with a shelter gives 25.
	 */
	public int computeLight() {
		PetWidgetApp app = PetWidgetApp.getInstance();
		WeatherInfo weather = app.getWeather();
		int light = 50;
		if (weather != null) {
			if (weather.getCode() < WeatherIcons.ICONS.length) {
				light = WeatherIcons.lightFor(weather.getCode());
			}
			if (hasUvLamp) {
				light += 15;
				this.light = light;
			} else if (hasShelter) {
				light -= 15;
				this.light = light;
			} else {
				this.light = light;
			}
		}
		return light;
	}

	public void setStatus(int status) {
		this.status = status;

	}

	/**
	 * Health under 25 gives WEAK, over 70 gives 0, and 25 to 70 gives ALERT.
	 */
	public int getCondition() {
		int output;

		if (health < 25) {
			output = WEAK;
		} else if (health > 70) {
			output = 0;
		} else {
			output = ALERT;
		}
		return output;
	}

	public void setWater(int water) {
		this.water = water;
	}

	@Override
	public String toString() {
		return "Pet [_id=" + rowId + ", WidgetId=" + widgetId + ", PetId=" + petId + ", BgId=" + bgId + ", Name=" + name + ", Power=" + power
			+ ", Status=" + status + ", Mood=" + mood + ", Age=" + age + ", Happy=" + happy + ", Health=" + health + ", Water=" + water + ", Light="
			+ light + ", EvoTree=" + evoTree + ", hasShelter=" + hasShelter + ", hasUVLamp=" + hasUvLamp + ", EvoPts=" + evoPoints + ", FeedA="
			+ feedA + ", FeedB=" + feedB + ", FeedC=" + feedC + ", CreateTime=" + createTime + ", Distrutes=" + distributes + ", Calls=" + calls
			+ ", Wins=" + wins + ", Battles=" + battles + ", Active=" + active + ", Data=" + data + ", isSleeping=" + sleeping + ", isLampOn="
			+ lampOn + ", LastCallTime=" + lastCallTime + ", poops=" + poops + ", nextPooTime=" + nextPooTime + "]";
	}

	public String getName() {
		return name;
	}

	public void setWidgetId(int id) {
		this.widgetId = id;
	}

	public Date getNextPooTime() {
		return nextPooTime;
	}

	public void setWins(int wins) {
		this.wins = wins;
	}

	public int getPetId() {
		return this.petId;
	}

	/**
	 * Subtracts am only while water is at least half the weather's humidity. Example: humidity 60,
	 * water 30, am 10 gives 20. Nothing changes if humidity can't be read.
	 */
	public void reduceWater(int am) {

		try {
			String sHumidity = PetWidgetApp.getInstance().getWeather().getHumidity();
			// A missing weather object or a non-numeric humidity throws here, and the catch leaves
			// water unchanged.
			int humidity = Integer.parseInt(sHumidity);
			double minWater = (.5) * humidity;

			//Only reduce if at or above your minimum
			if (water >= minWater)
				water -= am;
		} catch (Exception e) {
		}
	}

	/**
	 * Species type from PetInfo; canEvolve and schedulePoo branch on the same value.
	 */
	public int getDataType() {
		return data.type;
	}

	public int getPoops() {
		return poops;
	}

	public int getStatus() {
		return status;
	}
}
