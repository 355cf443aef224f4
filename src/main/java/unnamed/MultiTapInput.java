/*
 * Turns numeric keypad presses into text characters, multi-tap style. Pressing the same digit
 * again within 750 ms steps to the next character in that key's string, and any other press starts
 * again at the first character. nextChar uses shouldAdvance to make that decision and keeps the
 * shared static state (last key, last press time, cycle position, mode) between calls. langIndex
 * is never changed in this class, so row 0 of each table is used.
 */
package unnamed;

public final class MultiTapInput {
	/**
	 * True when the latest press starts a new character rather than replacing the previous one.
	 */
	public static boolean newKey  = false;
	
	
	private static long lastPressTime = 0;
	private static int lastKey = -1;
	private static int langIndex = 0;
	private static int cycleIndex = 0;
	/**
	 * "CAPS" selects upperTable; any other value selects lowerTable.
	 */
	public static String mode = "SIMPLE";

	private static String lastChar;

	// lowercase keypad
	public static String lowerTable[][] = 
	{ 
		{ "0+", "1.@&;_',?!-:()~/'\\", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9" },
		{ "0+", "1&;_',?.!@-:()~","abc2ä","def3","ghi4","jkl5","mno6ö","pqrs7ß","tuv8ü","wxyz9" },
		{ "0+", "1&;_',?.!@-:()~","abc2à","def3éè","ghi4íìî","jkl5","mno6óò", "pqrs7", "tuv8úù", "wxyz9" },
		{ "0+", "1&;_',?.!@-:()~","abc2àâç","def3éèêë","ghi4îï", "jkl5", "mno6ôœ", "pqrs7", "tuv8ùû", "wxyz9" },
		{ "0+", "1&;_',?.!@-:()~","abc2á","def3é","ghi4í", "jkl5", "mno6ñó", "pqrs7", "tuv8úü","wxyz9" } };

	// uppercase keypad
	public static String upperTable[][] = 
	{
		{ "0+", "1.@&;_',?!-:()~/'\\", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" },
		{ "0+", "1&;_',?.!@-:()~/'\\", "abc2ä", "def3", "ghi4", "jkl5","mno6ö", "pqrs7ß", "tuv8ü", "wxyz9" },
		{ "0+", "1&;_',?.!@-:()~", "abc2à", "def3éè", "ghi4íìî", "jkl5","mno6óò", "pqrs7", "tuv8úù", "wxyz9" },
		{ "0+", "1&;_',?.!@-:()~", "abc2àâç", "def3éèêë", "ghi4îï","jkl5","mno6ôœ", "pqrs7", "tuv8ùû", "wxyz9" },
		{ "0+", "1&;_',?.!@-:()~", "abc2á", "def3é", "ghi4í","jkl5","mno6ñó", "pqrs7", "tuv8úü", "wxyz9" } };

	static {
		// languages of the keypad rows (unused)
		String[] languages = { "EN", "DE", "IT", "FR", "ES" };

		// numeric keypad (unused)
		String simpleTable[][] = 
		{
			{"+", ".@&;_',?!-:()~/'\\","","","","","","","",""},
			{"+", ".@&;_',?!-:()~/'\\","","","","","","","",""},
			{"+", ".@&;_',?!-:()~/'\\","","","","","","","",""},
			{"+", ".@&;_',?!-:()~/'\\","","","","","","","",""},
			{"+", ".@&;_',?!-:()~/'\\","","","","","","","",""},
		};
	}

	
	private MultiTapInput() {}
 
	/**
	 * keyCode is a character code, so '2' maps to digit 2. Returns false only for a repeat of the
	 * same digit within 750 ms of the last accepted press.
	 */
	public static boolean shouldAdvance(int keyCode) {
		long thisPressTime;
		boolean flag = true;
		if (((thisPressTime = System.currentTimeMillis()) - lastPressTime) <= 750 && lastKey == (keyCode - '0')) {
			flag = false;
		}
		return flag;
	}

	/**
	 * In lowercase mode, pressing '2' quickly gives "a", "b", "c", "2" and then wraps back to "a".
	 * With numericKeys set, a digit key returns the digit itself without touching the cycle state.
	 * A non-digit key returns null and zeroes lastPressTime, so the next press counts as a new
	 * key.
	 */
	public static String nextChar(int keyCode, boolean numericKeys) 
		{
			int num = (keyCode - '0');
			if (true == numericKeys && num >= 0 && num <= 9) 
			{
				newKey = true;
				return String.valueOf(num);
			}
			else if (num >= 0 && num <= 9) 
			{
				newKey = shouldAdvance(keyCode);
				long thisPressTime = System.currentTimeMillis();
				
				if (true == newKey)
					cycleIndex = 0;

				if (mode.equals("CAPS")) 
				{
					String keyText = upperTable[langIndex][num];
					// An empty key string yields null and leaves lastPressTime, lastKey and
					// cycleIndex unchanged.
					if (!keyText.equals("")) 
					{
						lastChar = keyText.substring(cycleIndex, cycleIndex + 1);
						lastPressTime = thisPressTime;
						lastKey = num;
						cycleIndex++;
						if (cycleIndex >= keyText.length())
							cycleIndex = 0;

					}
					else
						lastChar = null;

					return lastChar;
				}
				else 
				{
					String keyText = lowerTable[langIndex][num];
					if (!keyText.equals("")) 
					{
						lastChar = keyText.substring(cycleIndex, cycleIndex + 1);
						lastPressTime = thisPressTime;
						lastKey = num;
						cycleIndex++;
						if (cycleIndex >= keyText.length())
							cycleIndex = 0;

					}
					else
						lastChar = null;
				}

				return lastChar;
			} 
			else 
			{
				lastPressTime = 0;
				return null;
			}
		}
} // end of class MultiTapInput
