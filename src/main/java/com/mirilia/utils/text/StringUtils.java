/*
 * Collects stateless string helpers: first-letter extraction for index grouping (pinyin for
 * Chinese characters), format checks, masking, trimming of half- and full-width spaces, URL
 * encoding of non-ASCII text, light HTML handling, full- and half-width conversion, and token
 * stripping, splitting and interleaving. It also turns second counts into zero-padded day, hour,
 * minute and second parts, and turns objects into strings with fallbacks. Each method is static
 * and works only on its arguments, so results depend on the inputs alone, plus the default locale,
 * charset and time zone where formatting or getBytes is used.
 */
package com.mirilia.utils.text;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class StringUtils {

	/**
	 * Throwing here blocks instances even through reflection, since the class only offers static
	 * methods.
	 */
	private StringUtils() {
		throw new AssertionError();
	}

	/**
	 * 获取首字母(包括汉字和字母)
	 * 
	 * @param str
	 * @return
	 */
	public static char getFirstLetter(String str) {

		// The blank test uses the trimmed text, but the letter is taken from the untrimmed string,
		// so " abc" yields '#' because its first char is a space.
		if (str == null || str.trim().length() == 0)
			return '#';

		char firstChar = str.toCharArray()[0];
		// Any uppercase letter passes through, not just A to Z. Lowercase letters are upper-cased,
		// so 'b' gives 'B'.
		if (Character.isUpperCase(firstChar)) {
			return firstChar;
		} else if (Character.isLowerCase(firstChar)) {
			return Character.toUpperCase(firstChar);
		} else {
			net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat mFormat = new net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat();
			mFormat.setCaseType(net.sourceforge.pinyin4j.format.HanyuPinyinCaseType.UPPERCASE);
			mFormat.setToneType(net.sourceforge.pinyin4j.format.HanyuPinyinToneType.WITHOUT_TONE);
			String[] pinyin = null;
			// Only a first char in the CJK range U+4E00 to U+9FA5 is looked up. Digits,
			// punctuation and other scripts fall through to '#'.
			if (String.valueOf(firstChar).matches("[\u4E00-\u9FA5]+")) {
				try {
					// For a character with several readings, only the first reading's first letter
					// is used. The format asks for upper case without tone marks, so the result is
					// an uppercase Latin letter.
					pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(firstChar, mFormat);
					if (pinyin == null || pinyin[0] == null) {
						return '#';
					} else {
						return pinyin[0].charAt(0);
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					return '#';
				}
			}
		}

		return '#';
	}

	/**
	 * 去除所有逗号
	 * 
	 * @param str
	 * @return
	 */
	public static String removeCommas(String str) {
		// Removes both ASCII and full-width commas. str must be non-null.
		return str.replace(",", "").replace("，", "");
	}

	/**
	 * 校验数据是否为标准格式
	 * 
	 * @param type
	 *            为1时校验90开头的16位号码，否则校验100011开头的19位号码
	 * @param No
	 * @return
	 */
	public static boolean isValidNumber(int type, String No) {

		boolean isValid = false;
		if (TextUtils.isEmpty(No)) {
			return false;
		}

		// Pattern.matches needs the whole string to match. Type 1 needs "90" followed by 14 digits
		// (16 characters); any other type needs "100011" followed by 13 digits (19 characters).
		// Example: "9012345678901234" passes for type 1.
		if (type == 1) {
			String regex = "^90\\d{14}";
			isValid = Pattern.matches(regex, No);
		} else {
			String regex = "^100011\\d{13}";
			isValid = Pattern.matches(regex, No);
		}
		return isValid;
	}

	/**
	 * Returns true if the sequence is null or has zero length.
	 * @param a the CharSequence to check
	 * @return true if a is null or empty
	 */
	public static boolean isEmpty(CharSequence a) {
		return TextUtils.isEmpty(a);
	}

	/**
	 * 中间的字符串转换为"***"
	 * 
	 * @param src
	 *            原始串
	 * @param frontLen
	 *            前面保留字串
	 * @param endLen
	 *            后面保留字串
	 * @return mask之后的字串
	 */
	public static String maskMiddle(String src, int frontLen, int endLen) {
		// Example: "13812345678" with 3 and 4 gives maskLen 7, front "138", center "1234", end
		// "5678", so the result is "138****5678". Strings shorter than frontLen + endLen come back
		// unchanged.
		if (!TextUtils.isEmpty(src) && (src.length() >= frontLen + endLen)) {
			int maskLen = src.length() - endLen;

			StringBuffer sb = new StringBuffer();
			String front = src.substring(0, frontLen);
			String center = src.substring(frontLen, maskLen);
			String end = src.substring(maskLen);

			sb.append(front);
			for (int i = 0; i < center.length(); i++) {
				sb.append("*");
			}
			sb.append(end);

			return sb.toString();
		} else {
			return src;
		}
	}

    /**
     * 去除全角半角前面的空格
     * 
     * @param value
     * @return
     */
    public static String trimLeft(String value) {
        String newValue = "";
        if (value == null || "".equals(value)) {
            return value;
        }
        // Only ASCII spaces and the ideographic space U+3000 are removed. Tabs and line breaks
        // stay.
        newValue = value.replaceAll("^[　 ]+", "");
        return newValue;
    }

    /**
     * 去除全角半角后面的空格
     * 
     * @param value
     * @return
     */
    public static String trimRight(String value) {
        String newValue = "";
        if (value == null || "".equals(value)) {
            return value;
        }
        newValue = value.replaceAll("[　 ]+$", "");
        return newValue;
    }

    /**
     * Description: 去除全角半角两边的空格
     * 
     * @param value
     * @return
     */
    public static String trimSpaces(String value) {
        String newValue = "";
        if (value == null || "".equals(value)) {
            return value;
        }
        // The alternation removes a leading and a trailing run in one pass and leaves inner
        // spaces.
        newValue = value.replaceAll("^[　 ]+|[　 ]+$", "");
        return newValue;
    }

    /**
     * Description: 比较两字符串值是否相等
     * 
     * @param str1
     * @param str2
     * @return
     */
    public static boolean isEqual(String str1, String str2) {
        return ObjectUtils.isEqual(str1, str2) ? true : false;
    }

    /**
     * Returns the string representation of the specified object. Note that
     * while {@link String#valueOf(Object)} returns "null" if the object is null,
     * this method returns the empty string, which is more useful in most cases.
     * 
     * @param o the object to convert to a string, may be null
     * @return Returns the string representation of the object, or the empty
     *         string if the object is null, never null
     */
    public static String toStringSafe(Object o) {
        return o == null ? "" : o instanceof String ? (String) o : o.toString();
    }
    
	public static String capitalize(final String str) {
        int strLen;
        if (str == null || (strLen = str.length()) == 0) {
            return str;
        }
        char firstChar = str.charAt(0);
        // Only a letter that is not already upper case is changed, so "abc" becomes "Abc", while
        // "1abc" and "Abc" come back as they are.
        if (isEmpty(str) == false && Character.isLetter(firstChar) && Character.isUpperCase(firstChar) == false) {
            StringBuilder sb = new StringBuilder(strLen);
            sb.append(Character.toUpperCase(firstChar));
            sb.append(str.substring(1));
            return sb.toString();
        }
        return str;
    }

	/**
	 * 将字符串进行utf-8encode
	 * 
	 * @param text
	 *            需要编码的字符串
	 * @return encode后的字符串
	 */
	public static String urlEncodeIfNeeded(String text) {

		String result = text;

		if (isEmpty(text) == false) {
			// 只对含有非ASCII字符的字符串编码
			if (text.getBytes().length != text.length()) {
				try {
					result = URLEncoder.encode(text, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException("UnsupportedEncodingException occurred. ", e);
				}
			}
		}
		return result;
	}
	
	
	/**
     * Return defaultStr if urlEncoding failed.
     */
    public static String urlEncodeOrKeep(String orig, String defaultStr) {
        String result;

        if ( ! isEmpty(orig)) {
            // 只对含有非ASCII字符的字符串编码
            if (orig.getBytes().length != orig.length()) {
                try {
                    result = URLEncoder.encode(orig, "UTF-8");
                }catch (UnsupportedEncodingException ignored) {
                    // Same test as urlEncodeIfNeeded, but a failed encoding returns the given
                    // default instead of throwing.
                    result = defaultStr;
                }
            }
            else {
                result = orig;
            }
        }
        else {
            result = orig;
        }
        return result;
    }

    /**
     * 提取HTML文本中第一个anchor的内容。
     * 
     * @param html
     *            含有HTML标签的文本
     * @return 第一个anchor的内容
     */
    public static String extractAnchorText(String html) {

        String result = "";

        if (isEmpty(html)) {
            result = "";
        } else {
            // Without DOTALL, '.' does not match line breaks, so text with breaks outside the
            // tag's \s positions usually fails to match and is returned as is.
            Pattern p = Pattern.compile(".*<[\\s]*a[\\s]*.*>(.+?)<[\\s]*/a[\\s]*>.*", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(html);

            if (m.matches()) {
                // Group 1 is the non-empty text between a '>' and the closing tag. With no match,
                // the whole input is returned rather than an empty string.
                result = m.group(1);
            } else {
                result = html;
            }
        }

        return result;
    }

    public static String unescapeHtml(String html) {
        String result = html;
        if (isEmpty(html) == false) {
            // &amp; is decoded after &lt; and &gt;, so "&amp;lt;" becomes the literal "&lt;"
            // rather than "<": one level of unescaping. Only these four entities are handled.
            result = html.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&amp;", "&").replaceAll("&quot;", "\"");
        }
        return result;
    }

    /**
     * 把全角字符转为半角字符
	 *
	 * 全角是中文字体，雙位元（用两个字节的编码来表示一个字）；
	 * 半角即正常的英文
	 *
     * @param src
     * @return
     */
    public static String toHalfWidth(String src) {
        String half = src;
        if (isEmpty(src) == false) {
            char[] chars = src.toCharArray();

            // 从32到126的全角字符可通过65248等差得到对应的半角字符。
            for (int i = 0; i < chars.length; i++) {
                // U+3000 maps to the ASCII space. U+FF01 to U+FF5E map down by 65248 to '!'
                // through '~'. Example: 'Ａ' (65313) becomes 'A' (65). All other chars are left
                // unchanged.
                if (chars[i] == 12288) {
                    chars[i] = (char) 32;
                } else if (chars[i] >= 65281 && chars[i] <= 65374) {
                    chars[i] = (char) (chars[i] - 65248);
                } else {
                    chars[i] = chars[i];
                }
            }
            half = new String(chars);
        }
        return half;
    }

    /**
     * 把半角字符转为全角字符
     * 
     * @param src
     * @return
     */
    public static String toFullWidth(String src) {
        String full = src;
        if (isEmpty(src) == false) {
            char[] chars = src.toCharArray();

            // 从32到126的全角字符可通过65248等差得到对应的半角字符。
            for (int i = 0; i < chars.length; i++) {
                // The inverse of toHalfWidth: a space becomes U+3000, and '!' through '~' (33 to
                // 126) move up by 65248. Example: 'A' (65) becomes 65313.
                if (chars[i] == ' ') {
                    chars[i] = (char) 12288;
                } else if (chars[i] >= 33 && chars[i] <= 126) {
                    chars[i] = (char) (chars[i] + 65248);
                } else {
                    chars[i] = chars[i];
                }
            }
            full = new String(chars);
        }
        return full;
    }

    /**
     * 全角字符变半角字符
     * 
     * @param SBCase
     *            全角字符串
     * @return 半角字符串
     */
    public static String toHalfWidthChars(String SBCase) {
        // Same mapping as toHalfWidth, but with no empty check, so a null argument throws while ""
        // returns "".
        char[] c = SBCase.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 全角空格为12288，半角空格为32
            if (c[i] == 12288) {
                c[i] = (char) 32;

                continue;
            }
            // 其他字符半角(33-126)与全角(65281-65374)的对照关系：均相差65248
            if (c[i] > 65280 && c[i] < 65375) c[i] = (char) (c[i] - 65248);

        }
        return new String(c);
    }
    
    /**
	 * 过滤掉desData中的双引号，如removeQuotes("\"55.55\""),返回“55.55”
	 * 
	 * @param desData
	 *            被过滤的数据
	 * @return 过滤后的数据
	 */
	public static String removeQuotes(String desData) {
		if (!TextUtils.isEmpty(desData)) {
			// String.replace removes every occurrence, so "\"55.55\"" becomes 55.55 after this
			// first call.
			desData = desData.replace("\"", "");
			desData = desData.replace("\"", "");
		}
		return desData;
	}
    
    public static String removeBrackets(String desData) {
		if (!TextUtils.isEmpty(desData)) {
			desData = desData.replace("[", "");
			desData = desData.replace("]", "");
		}
		return desData;
	}
    
    /**
	 * 去除反斜杠
	 * 
	 * @param desData
	 * @return
	 */
	public static String removeBackslashes(String desData) {
		if (!TextUtils.isEmpty(desData)) {
			// The regex "\\\\" matches one literal backslash, so every backslash is removed.
			desData = desData.replaceAll("\\\\", "");
		}
		return desData;
	}
    
    public static String stripTokens(String str, String... tokens){
		
		
		String target = str;
		
		// With no tokens, double quotes and square brackets are stripped, and a null str comes
		// back as null. With tokens, each is removed literally and in the given order, and str
		// must be non-null. Example: "aabb" with "ab" then "a" becomes "ab" and then "b".
		if(tokens.length==0){
			target = removeBrackets(removeQuotes(str));
		} else{
			for (int i = 0; i < tokens.length; i++) {
				
				target = target.replace(tokens[i], "");
			}
		}
		
		
		return target;
	}
    
    
    /**
	 * 获取时分秒
	 * 
	 * @param timestamp
	 * @return
	 */
	public static String[] toClockParts(long timestamp) {
		// Formatting uses the default time zone, so the same timestamp gives different parts on
		// different devices. Example result: {"09","05","30"}.
		String clock = new SimpleDateFormat("HH:mm:ss")
				.format(new Date(timestamp));


		String[] parts = clock.split(":");

		return parts;
	}

    /**
     * 手机号码显示为前3位 + ****（4位） + 第8位之后的部分
     * @param phone
     * @return
     */
    public static String maskPhone(String phone) {
        String num = phone;
        if (!TextUtils.isEmpty(phone)) {
            StringBuilder sb = new StringBuilder();
            // Numbers longer than 10 keep their first 3 chars, then "****", then everything from
            // index 7. Example: "13812345678" gives "138****5678". Numbers of 10 or fewer chars
            // are returned unchanged.
            if (phone.length() > 10) {
                String prefix = phone.substring(0, 3);
                String suffix = phone.substring(prefix.length() + "****".length(), phone.length());
                sb.append(prefix);
                sb.append("****");
                sb.append(suffix);
            } else {
                sb.append(phone);
            }
            num = sb.toString();

        }
        return num;
    }
    
    /**
	 * Format the number of seconds between two values to H:M:S
	 * 
	 * @param after
	 * @param befor
	 * @return
	 */
	public static String[] formatHmsBetween(long after, long befor) {
		String[] dhmStr = new String[3];
		long second;
		
		// Uses the absolute difference, so argument order does not matter. The difference is
		// treated as seconds.
		if(after<befor){
			second = befor - after;
		}else{
			second = after - befor;
		}

		// hour
		long hour = second / 3600;
		// minute
		long minute = (second - (hour * 60 * 60)) / 60;
		// second
		long millisecond = second - (hour * 60 * 60) - (minute * 60);

		// Example: a 3725 s difference gives hour 1, minute 2, and 5 left in millisecond, so the
		// result is {"01","02","05"}. Hours are not capped at 24, and 100 or more print with three
		// digits.
		if (hour == 0) {
			dhmStr[0] = "00";
		} else if (hour < 10) {
			dhmStr[0] = "0" + hour;
		} else {
			dhmStr[0] = "" + hour;
		}

		if (minute == 0) {
			dhmStr[1] = "00";
		} else if (minute < 10) {
			dhmStr[1] = "0" + minute;
		} else {
			dhmStr[1] = "" + minute;
		}
		
		if (millisecond == 0) {
			dhmStr[2] = "00";
		} else if (millisecond < 10) {
			dhmStr[2] = "0" + millisecond;
		} else {
			dhmStr[2] = "" + millisecond;
		}
		
		return dhmStr;
	}

    
    
    /**
	 * Format the number of seconds to D:H:M:S
	 * 
	 * @param second
	 * @return
	 */
	public static String[] formatDhms(long second) {
		String[] dhmStr = new String[4];

		// day
		long day = second / (24 * 60 * 60);
		// hour
		long hour = (second - (24 * day * 60 * 60)) / 3600;
		// minute
		long minute = (second - (24 * day * 60 * 60) - (hour * 60 * 60)) / 60;
		// second
		long millisecond = second - (24 * day * 60 * 60) - (hour * 60 * 60)
				- (minute * 60);

		// Expects a non-negative count. Example: 90061 s is 1 day plus 3661 s, which gives
		// {"01","01","01","01"}. Negative input gives negative parts, which take the "< 10" branch
		// and come out like "0-5".
		if (day == 0) {
			dhmStr[0] = "00";
		} else if (day < 10) {
			dhmStr[0] = "0" + day;
		} else {
			dhmStr[0] = "" + day;
		}

		if (hour == 0) {
			dhmStr[1] = "00";
		} else if (hour < 10) {
			dhmStr[1] = "0" + hour;
		} else {
			dhmStr[1] = "" + hour;
		}

		if (minute == 0) {
			dhmStr[2] = "00";
		} else if (minute < 10) {
			dhmStr[2] = "0" + minute;
		} else {
			dhmStr[2] = "" + minute;
		}

		if (millisecond == 0) {
			dhmStr[3] = "00";
		} else if (millisecond < 10) {
			dhmStr[3] = "0" + millisecond;
		} else {
			dhmStr[3] = "" + millisecond;
		}

		return dhmStr;
	}

	/**
	 * Format the number of seconds to H:M:S
	 * 
	 * @param second
	 * @return
	 */
	public static String[] formatHms(long second) {
		String[] hmsStr = new String[3];

		// hour
		long hour = second / 3600;
		// minute
		long minute = (second - hour * 60 * 60) / 60;
		// second
		long millisecond = second - hour * 60 * 60 - minute * 60;

		// Same split as formatDhms without the day part. Example: 3725 gives {"01","02","05"}, and
		// 90061 gives {"25","01","01"}.
		if (hour == 0) {
			hmsStr[0] = "00";
		} else if (hour < 10) {
			hmsStr[0] = "0" + hour;
		} else {
			hmsStr[0] = "" + hour;
		}

		if (minute == 0) {
			hmsStr[1] = "00";
		} else if (minute < 10) {
			hmsStr[1] = "0" + minute;
		} else {
			hmsStr[1] = "" + minute;
		}

		if (millisecond == 0) {
			hmsStr[2] = "00";
		} else if (millisecond < 10) {
			hmsStr[2] = "0" + millisecond;
		} else {
			hmsStr[2] = "" + millisecond;
		}

		return hmsStr;
	}
    
    public static String[] splitTokens(String orig, String sep) {
    	
    	if(orig == null) {
    		return null;
    	}
    	
    	orig = orig.trim();
    	
    	// sep is a set of delimiter chars, not a substring, and empty pieces are skipped. Example:
    	// " a,,b " with "," gives ["a","b"]. The array is sized from countTokens before the loop
    	// fills it.
    	StringTokenizer st = new StringTokenizer(orig, sep);
    	
    	String[] tokens = new String[st.countTokens()];
    	
    	int i=0;
    	
    	while (st.hasMoreTokens()) {
    		tokens[i] = st.nextToken();
    		i++;
    	}
    	
    	return tokens;
    }
    
    

    public static String toStringOrEmpty(Object obj) {
        
        // Treats both null and an object whose text is "null" as empty.
        return obj!=null && !"null".equals(obj.toString())? obj.toString():"";
    }
    
    public static String toStringOrDash(Object obj, String dft) {
        // Unlike the neighbouring helpers, the text "null" is kept, and only null or "" fall back
        // to dft, or to "-" when dft is null.
        return obj!=null && !"".equals(obj.toString())? obj.toString():(dft==null? "-":dft);
    }
    
    public static String toStringOrDefault(Object obj, String dft) {
        // null or "null" returns dft as given, which may itself be null.
        return obj!=null && !"null".equals(obj.toString())? obj.toString():dft;
    }
    
    /**
	 * 计算字符串占内容宽度数：一个中文占1宽度，其他字符占0.5宽度
	 * 
	 * @param str
	 * @return
	 */
	public static double countDisplayWidth(String str) {
		double count = 0;
		for (int i = 0; i < str.length(); i++) {
			// Each UTF-16 unit is tested alone: one in U+4E00 to U+9FA5 adds 1.0, and any other
			// unit adds 0.5. Example: "中a" is 1.5, rounded up to 2.0. str must be non-null.
			if (str.substring(i, i + 1).matches("[一-龥]")) {
				count = count + 1.0;
			} else {
				count = count + 0.5;
			}
		}
		return Math.ceil(count);
	}
	
	public static String interleaveTokens(String[] tokens, String orig, String tokenizer) {
    	
    	StringBuffer contruction = new StringBuffer();
    	StringTokenizer st = new StringTokenizer(orig, tokenizer);
    	
    	int i=0;
    	
    	while (st.hasMoreTokens()) {
    		// Once tokens run out, the remaining pieces are appended with nothing between them.
    		// Example: tokens ["1","2"] with "a,b,c,d" and "," gives "a1b2cd". Extra tokens beyond
    		// the number of pieces are never used.
    		if(i==tokens.length) {
    			contruction.append(st.nextToken());
    			continue;
    		}
    		
    		String firstTokens = st.nextToken();
    		contruction.append(firstTokens + tokens[i]);
    		
    		i++;
    	}
    	
    	return contruction.toString();
    }
}
