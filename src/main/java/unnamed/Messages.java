/*
 * Loads a properties-format resource that matches the device locale into a static table on first
 * use, then looks messages up by id and fills in numbered placeholders. translate goes through
 * format, which calls initLocale and then loadBundle only while the table is still null.
 * loadBundle picks the resource name, and loadProperties parses it with readLine, isContinued and
 * unescape. The static fields locale, messages, resourcePath and error are shared by every call.
 * readLine chooses its decoding from locale, so loadBundle must set locale before it parses.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class Messages {

	/**
	 * Overwritten by every loadBundle call; the locale suffix is inserted before its last '.'.
	 */
	private static String resourcePath = "/messages.properties";
	public static String locale;
	private static Hashtable messages;
	/**
	 * Set only when loading fails and never cleared by a later successful load.
	 */
	private static String error = null;
	
	/**
	 * Uses the platform property microedition.locale and falls back to "en" when it is absent,
	 * always with the default base resource.
	 */
	private static boolean initLocale() {
		String sys_locale = System.getProperty("microedition.locale");
	
		if (sys_locale == null) {
			return loadBundle("en", "/messages.properties");
		}
		return loadBundle(System.getProperty("microedition.locale"), "/messages.properties");
	}	

	/**
	 * Tries the full locale, then its two-letter language, then the bare base name. For example,
	 * "en-US" with "/messages.properties" tries "/messages_en_US.properties", then
	 * "/messages_en.properties", then "/messages.properties". "de" skips the first try. A null
	 * locale or one of length 1 goes straight to the base name. The field locale keeps the
	 * caller's string, with '-' still in it.
	 */
	public static boolean loadBundle(String locale, String resourcePathPassed) {
		Messages.locale = locale;
		InputStream stream = null;
		resourcePath = resourcePathPassed;

		// The leading '/' in the paths makes Class.getResourceAsStream resolve them from the
		// classpath root.
		Class rc = Runtime.getRuntime().getClass();

		try { 
			if (locale != null && locale.length() > 1) {
				// The path must contain a '.'. Otherwise substring(0, -1) throws, the outer catch
				// records the error, and the method returns false.
				int cutIndex = resourcePath.lastIndexOf('.');
				String path = resourcePath.substring(0, cutIndex);
				String ext = resourcePath.substring(cutIndex);
				if (locale.length() > 2) {
					locale = locale.replace('-', '_'); 
					stream = rc.getResourceAsStream(path + "_" + locale + ext);
				}
				if (stream == null) {
					stream = rc.getResourceAsStream(path + "_" + locale.substring(0,2) + ext);
				}
			}
			if (stream == null) {
				stream = rc.getResourceAsStream(resourcePath);
			}
			if (stream == null) {
				error = "Error when initializing localization support, reason: No messages found";
				return false;
			}
			try
			{
				// Parse exceptions are swallowed here, so any entries put before the failure are
				// kept and the method still returns true.
				messages = new Hashtable();
				loadProperties(stream);
			}
			catch (Exception e)
			{
				
			}
			UiUtil.closeInput(stream);
			return true;
		}
		catch (Exception e) {
			error = "Error when initializing localization support, reason: "
					+ e.getMessage();
			return false;
		}
	}

	public static String getError() {
		return error;
	}

	/**
	 * Returns "???" when loading fails or the id is unknown. Because args is null, any {n}
	 * placeholder also becomes "???".
	 */
	public static final String translate(String msgId) {
		return format(msgId, null);
	}	

	/**
	 * Scans the template once while tracking brace depth, so only outermost braces form a
	 * placeholder. "Hi {0}!" with args {"Bob"} gives "Hi Bob!". "{a{b}c}" sends "a{b}c" to
	 * formatArg, which yields "???".
	 */
	private static String format(String msgId, Object[] args) {
		if (messages == null) {
			if (!initLocale()) {
				return "???";
			}
		}
		StringBuffer result = new StringBuffer();
		String template;
		if ((template = (String)messages.get(msgId)) == null){
			return "???";
		}
		// left is the index of the opening brace, end is the start of literal text not yet copied,
		// and count is the current brace depth.
		int left = 0;
		int end  = 0;
		int count = 0;
		int length = template.length();

		for (int i = 0; i < length; i++) {
			if (template.charAt(i) == '{') {
				if (++count == 1) {
					left = i;
					result.append(template.substring(end, i));
					end = i;
				}
			}

			if (template.charAt(i) == '}') {
				if (count == 1) {
					result.append(formatArg(template.substring(left+1, i), args));
					left = -1;
					end = i + 1;
				}
				count--;
			}
		}
		// An unclosed brace, as in "x {0", treats everything after it as the argument reference.
		if (count > 0) {
			result.append(formatArg(template.substring(left+1), args));
		}
		else {
			result.append(template.substring(end));
		}

		return result.toString();
	}


	/**
	 * Reads java.util.Properties-style lines: '#' or '!' comments, backslash continuations, and
	 * '=', ':' or whitespace separators. Each pair is put into messages, so a repeated key keeps
	 * its last value. An unescape failure propagates out of this method.
	 */
	private static synchronized void loadProperties(InputStream is)
        throws Exception {
        InputStreamReader isr = new InputStreamReader(is);

        String line = null;
        while ((line = readLine(isr)) != null) {
            if (line.length() > 0) {
                // Find start of key
                int len = line.length();
                int keyStart;
                for(keyStart=0; keyStart<len; keyStart++) {
                    if(WHITE_SPACE.indexOf(line.charAt(keyStart)) == -1) {
                        break;
                    }
                }

                // Blank lines are ignored
                if (keyStart == len) {
                    continue;
                }

                // Comment lines are ignored
                char firstChar = line.charAt(keyStart);
                if(firstChar == '#' || firstChar == '!') {
                    continue;
                }

                // Join lines that end in an unescaped backslash with the next line
                while(isContinued(line)) {
                    String nextLine = readLine(isr);

                    if(nextLine == null) {
                        nextLine = "";
                    }

                    
                    String loppedLine = line.substring(0, len-1);

                    int startIndex;
                    for(startIndex=0; startIndex<nextLine.length(); startIndex++) {
                        if(WHITE_SPACE.indexOf(nextLine.charAt(startIndex)) == -1) {
                            break;
                        }
                    }
                    nextLine = nextLine.substring(startIndex,nextLine.length());

                    line = new String(loppedLine+nextLine);
                    len = line.length();
                }


                // Find separation between key and value
                int separatorIndex;
                // A backslash skips the following character, so an escaped separator such as "\="
                // stays in the key. If no separator is found, separatorIndex equals len and the
                // value is "".
                for(separatorIndex=keyStart; separatorIndex<len; separatorIndex++) {
                    char currentChar = line.charAt(separatorIndex);

                    if(currentChar == '\\') {
                        separatorIndex++;
                    } else if(KEY_VALUE_SEPARATORS.
                              indexOf(currentChar) != -1) {
                        break;
                    }
                }

                // Skip over whitespace after key if any
                int valueIndex;
                for (valueIndex=separatorIndex; valueIndex<len; valueIndex++) {
                    if(WHITE_SPACE.indexOf(line.charAt(valueIndex)) == -1) {
                        break;
                    }
                }

                // Skip over one non whitespace key value separators if any
                if (valueIndex<len) {
                    // For "key = value" the scan stops at the space, skips to '=', steps past it,
                    // and then skips the following space, giving "value".
                    if(STRICT_KEY_VALUE_SEPARATORS.indexOf(line.charAt(valueIndex)) != -1) {
                        valueIndex++;
                    }
                }
                

                // Skip over white space after other separators if any
                while(valueIndex < len) {
                    if(WHITE_SPACE.indexOf(line.charAt(valueIndex)) == -1) {
                        break;
                    }
                    valueIndex++;
                }
                String key = line.substring(keyStart, separatorIndex);
                String value = (separatorIndex < len) ? line.substring(valueIndex, len) : "";
                
                key = unescape(key);
                value = unescape(value);
                messages.put(key,value);
                
            }
                
        }
    }	
		
    private static final String KEY_VALUE_SEPARATORS = "=: \t\r\n\f";
    private static final String STRICT_KEY_VALUE_SEPARATORS = "=:";
    private static final String WHITE_SPACE = " \t\r\n\f";
	
    /**
     * Lines are read differently by locale. For the listed language codes, each character read is
     * written as one byte (its low 8 bits) and the bytes are decoded as UTF-8; only LF ends a line
     * and CR is dropped. For other locales, characters are kept as read and either CR or LF ends a
     * line. A CRLF pair then yields an extra empty line, which loadProperties skips. A non-null
     * locale must have at least two characters here.
     */
    private static String readLine(InputStreamReader isr) throws IOException {
	if (locale != null)
	{
		String language = locale.substring(0,2); 
		if (language.equals("hi") || language.equals("bg") || language.equals("hu") || language.equals("fa")
		|| language.equals("ur") || language.equals("ar") || language.equals("ru") || language.equals("tr")
		|| language.equals("de") || language.equals("es")
		|| language.equals("it") || language.equals("fr") || language.equals("pt") || language.equals("zt") || language.equals("zs") 
		|| language.equals("cs") || language.equals("sk"))
		{
			String lineToReturn = null;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try { 	
				boolean flag = true;
				while (flag)
				{
					// 10 is LF and 13 is CR.
					int  m = isr.read();
					if (m == -1)
					{
						// last line without a trailing newline
						if (baos.size() > 0)
						{
							return new String(baos.toByteArray(), "UTF-8");
						}
						return null;
					}
					if (m == 10)
					{
						flag = false;
						lineToReturn = new String(baos.toByteArray(), "UTF-8");
					}
					else if (m != 13)
					{
						baos.write(m);
					}
				}
			}
			catch (Exception e) {
				// If an error occurs before a newline, lineToReturn stays null and the caller
				// stops parsing.
				e.printStackTrace();
			}
			baos.close();
			return lineToReturn;
		}
		else
		{
			StringBuffer sb = new StringBuffer("");
			int readChar;
			while ((readChar = isr.read()) != -1) {
				if ((char) (readChar) == '\r' ||  (char) (readChar) == '\n')
					return sb.toString();
				sb.append((char) readChar);
			}
			if (sb.length() > 0)
				return sb.toString();
			else
				return null;
		}
	}
	else
	{
		StringBuffer sb = new StringBuffer("");
		int readChar;
		try {
			while ((readChar = isr.read()) != -1) {
				if ((char) (readChar) == '\r' ||  (char) (readChar) == '\n')
					return sb.toString();
				sb.append((char) readChar);
			}
			
		} catch(Exception ex) {
			// A read error is printed, and the characters gathered so far are returned as a line.
			System.out.println("error in read : " + ex.toString());
		}
		if (sb.length() > 0)
			return sb.toString();
		else
			return null;
		}
    }
    
    /**
     * Counts the backslashes at the end of the line; an odd count means the last one escapes the
     * line break. "ab\" gives 1 and continues, while "ab\\" gives 2 and does not. An empty line
     * gives 0.
     */
    private static boolean isContinued(String line) {
        int backslashCount = 0;
        for(int i=line.length()-1; i>=0; backslashCount++) {
            if(line.charAt(i--) != '\\') {
                break;
            }
        }            
        if(backslashCount % 2 == 1) {
            return true;
        } else {
            return false;
        }
    }
    
    private static String unescape(String str) {
        int len = str.length();
        StringBuffer result = new StringBuffer(len);
        
        for(int i=0; i<len;) {
            char currentChar = str.charAt(i++);

            if(currentChar == '\\') {
                currentChar = str.charAt(i++);

                if(currentChar == 'u') {
                    int value = 0;
                    for(int x=0; x<4; x++) {
                        switch (currentChar = str.charAt(i++)) {
                        case '0': case '1': case '2': case '3': case '4':
                        case '5': case '6': case '7': case '8': case '9':
                            value = (value << 4) + currentChar - '0';
                            break;
                        case 'a': case 'b': case 'c':
                        case 'd': case 'e': case 'f':
                            value = (value << 4) + 10 + currentChar - 'a';
                            break;
                        case 'A': case 'B': case 'C':
                        case 'D': case 'E': case 'F':
                            value = (value << 4) + 10 + currentChar - 'A';
                            break;
                        default:
                            return "???";
                        }
                     }

                     result.append((char)value);
                     continue;   
                 } 
                 if(currentChar == 't') {
                     currentChar = '\t';
                 } else if(currentChar == 'r') {
                     currentChar = '\r';
                 } else if(currentChar == 'n') {
                     currentChar = '\n';
                 } else if(currentChar == 'f') {
                     currentChar = '\f';
                 }
                 result.append(currentChar);
             } else {
                 result.append(currentChar);
             }
            
         }
        return result.toString();
    }
	
	/**
	 * Returns "???" when refID is not an integer, when args is null, when the index is out of
	 * range, or when the argument is null.
	 */
	private static String formatArg(String refID, Object[] args) {
		try{
			int index = Integer.parseInt(refID);

			if (args != null && index >= 0 && index < args.length && args[index] != null) {
				return args[index].toString();
			}
			return "???";
		} catch (NumberFormatException e) {
			return "???";
		}
	}
}
