package com.welronix.pba2_demobuynow.game;

import com.welronix.system.saving.Savable;
import com.welronix.system.saving.StateSaver;

/**
 * Singleton of top prizes per difficulty; difficulty indexes all three arrays, so it must be 0, 1
 * or 2.
 */
public class PrizeManager {
	
	private static PrizeManager instance = new PrizeManager();
	private static final int MAXIMUM_MAX_WINNINGS[] = {50000, 500000, 5000000};
	private static final int MAXIMUM_GROWTH[] = { 2500, 5000, 10000};
	
	private int maxWinnings[] = { 25000, 50000, 100000};

	public static PrizeManager getPrizeManager(){
		return instance;
	}
	
	/**
	 * Grows the top prize by 5%, capped per step and overall. Example: difficulty 0 goes from
	 * 25000 to 26250.
	 */
	public void increasePrizeForDifficultyLevel(int difficulty){
		int increase = (int)(maxWinnings[difficulty] * 0.05f);
		//Cap the amount that the prize money can grow each time
		if(increase > MAXIMUM_GROWTH[difficulty])
			increase = MAXIMUM_GROWTH[difficulty];
		
		maxWinnings[difficulty] += increase;
		//Apply maximum limit on the prize money
		if(maxWinnings[difficulty] > MAXIMUM_MAX_WINNINGS[difficulty])
			maxWinnings[difficulty] = MAXIMUM_MAX_WINNINGS[difficulty];
	}
	
	public int getPrize(int difficulty, int roundsWon, int totalRounds){
		if(roundsWon == 0)
			return 0;
		
		// Halves the top prize for each round not won, then truncates to two leading digits: 25000
		// with 3 of 5 won gives 6250, then 6200.
		double rawAnswer = maxWinnings[difficulty] >> (totalRounds - roundsWon);
		
		//Keep only the two leading digits.
		int numberOfDigits = (int)(Math.log(rawAnswer)/Math.log(10));
		
		//Drop everything but the first digit.
		int answer = (int) (rawAnswer / Math.pow(10, numberOfDigits));
		//Shift it back where it was.
		answer *= (int)Math.pow(10, numberOfDigits);
		//Now consider the second digit.
		rawAnswer -= answer;
		//Shift the next digit to the front, by dividing by 10 less than before.
		answer += ((int)(rawAnswer/Math.pow(10,numberOfDigits - 1))) * (int)Math.pow(10,numberOfDigits - 1);
		return answer;
	}
	
	public static void saveState(StateSaver saver, String keyToUse){
		saver.set(keyToUse, new PrizeManagerLoader());
	}
	
	/**
	 * The returned object is discarded; PrizeManagerLoader writes into the singleton, and missing
	 * keys keep current values.
	 */
	public static void loadState(StateSaver loader, String keyToUse){
		loader.getObject(keyToUse, new PrizeManagerLoader());
	}
	
	private static class PrizeManagerLoader implements Savable{

		public void saveState(StateSaver saver) {
			for(int i = 0; i < instance.maxWinnings.length; i++){
				saver.set("mw" + i, instance.maxWinnings[i]);
			}
		}

		public void loadState(StateSaver loader) {
			for(int i = 0; i < instance.maxWinnings.length; i++){
				String key = "mw" + i;
				if(loader.containsKey(key)){
					instance.maxWinnings[i] = loader.getInt(key);
				}
			}
		}
		
	}
	

}
