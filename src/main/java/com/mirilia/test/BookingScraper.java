/*
 * Fetches a hotel page over HTTP and cuts room offers out of its HTML with configurable regular
 * expressions; main instead runs a small recursive counting demo. fetchBookingPage starts a thread
 * that builds the query URL and sends it through an OkHttp client whose logger prints each
 * exchange. On a 200 reply it hands the body to parseRooms. parseRooms splits the page into room
 * blocks with the rule set's main pattern, then calls extractFirstMatch once per field with one
 * RoomRule's pattern chains and its filter and refine patterns. createMatcher compiles a fresh
 * Pattern on every call.
 */
package com.mirilia.test;

import com.mirilia.model.ota.Room;
import com.mirilia.views.activity.ota.HotelOtaUtils;
import com.mirilia.views.activity.ota.RoomParseRules;
import com.mirilia.views.activity.ota.RoomRule;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.io.IOUtils;

public class BookingScraper {

	/**
	 * Prints each call's arguments, then the call count. For N = 7 that count is 25, because
	 * count(n) = 1 + count(n-1) + count(n-2) with count(1) = count(2) = 1.
	 */
	public static void main(String[] args) {
		fibonacci(-1, 7);
		System.out.println(callCount);
		
	}
	/**
	 * Every fibonacci call adds one and nothing resets it, so repeated runs in one process add up.
	 */
	public static int callCount = 0;

    public static int fibonacci(int I, int N) {
    	System.out.println(I+"    :    "+N);
        callCount++;
        return (N == 1 || N == 2) ? 1 : fibonacci(1, N - 1) + fibonacci(2, N - 2);
    }
    
	/**
	 * Reads a local text file into a string, then on a new thread requests the hotel page for two
	 * adults in one room, in English with prices in HKD. An exception from the file read is
	 * printed and the request still goes ahead.
	 */
	private void fetchBookingPage() {
		try {
			File csvFile = new File("C:\\Users\\user\\Documents\\Tencent Files\\10000\\FileRecv\\html.txt");
			FileInputStream in = new FileInputStream(csvFile);
			try {
				IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		new Thread(new Runnable() {

			@Override
			public void run() {

				StringBuffer url = new StringBuffer("https://www.booking.com/hotel/hk/rainbow-lodge-hk.zh-cn.html?")
						.append("checkin_year=2018").append("&checkin_month=11").append("&checkin_monthday=4")
						.append("&checkout_year=2018").append("&checkout_month=11").append("&checkout_monthday=6");
				url.append("&group_adults=2&group_children=0&no_rooms=1&from_sf=1").append("&lang_changed=1")
						.append("&lang=en-us").append("&selected_currency=HKD");
				String uu = url.toString();

				// Buffers one request/response exchange and prints it in one piece when the
				// end-of-response line arrives.
				HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
					private StringBuilder log = new StringBuilder();

					@Override
					public void log(String message) {
						// A new request line clears the buffer, so each printout holds a single
						// exchange.
						if (message.startsWith("--> POST") || message.startsWith("--> GET")) {
							log.setLength(0);
						}
						// Lines that look like a whole JSON object or array are reformatted
						// through JsonFormatter before buffering.
						if ((message.startsWith("{") && message.endsWith("}"))
								|| (message.startsWith("[") && message.endsWith("]"))) {
							message = JsonFormatter.format(JsonFormatter.normalize(message));
						}
						log.append(message.concat("\n"));
						if (message.startsWith("<-- END HTTP")) {
							System.out.println("HEAD::" + log.toString());
						}
					}
				});
				// BODY level logs headers and full bodies, so the printout includes the page HTML.
				loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
				// Connect and read each time out after five seconds, and a timeout is reported to
				// onFailure.
				OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS)
						.addInterceptor(loggingInterceptor);
				OkHttpClient client = builder.build();

				// A mobile Safari User-Agent is sent, so the server sees an iPhone browser.
				Request request = new Request.Builder()
						.addHeader("User-Agent",
								"Mozilla/5.0 (iPhone; CPU iPhone OS 11_0 like Mac OS X) AppleWebKit/604.1.38 (KHTML, like Gecko) Version/11.0 Mobile/15A372 Safari/604.1")
						.get().url(uu).build();

				client.newCall(request).enqueue(new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// Only a 200 reply is parsed, and string() reads the whole body and closes
						// it. Any other status closes the response unread.
						if (response.code() == 200) {
							System.out.println("请求成功");
							String res = response.body().string();
							parseRooms(res, HotelOtaUtils.createRoomRules());
						} else {
							response.close();
						}

					}
				});
			}
		}).start();
	}
    static List<String> matches;
    
    public static Matcher createMatcher(String pattern, String input) {
        Pattern p = Pattern.compile(pattern);
        return p.matcher(input);
    }
    
	/**
	 * Returns one Room per match of the main pattern, in page order, and no match gives an empty
	 * list. Rules are taken by index, so getRules() needs at least five: 0 price, 1 quantity, 2
	 * rate type, 3 breakfast and 4 price unit, which is only printed.
	 */
	public static List<Room> parseRooms(String html, RoomParseRules r) {
		
        List<Room> __roomdata = new ArrayList<Room>();
		List<String> list = new ArrayList<String>();
		Pattern p = Pattern.compile(r.getPattern());
		Matcher m = p.matcher(html);

		while (m.find()) {
			list.add(m.group());
		}
		System.out.println("LIST::"+list.size());
		
		for (int i = 0; i < list.size(); i++) {
			Room room= new Room();
			String Sale_price = extractFirstMatch(r.getRules().get(0).getPatterns(),r.getRules().get(0).getFilterRegex(),r.getRules().get(0).getRefineRegex(),list.get(i));
			String Sale_priceUnit = extractFirstMatch(r.getRules().get(4).getPatterns(),r.getRules().get(4).getFilterRegex(),r.getRules().get(4).getRefineRegex(),list.get(i));
			String Qtyable = extractFirstMatch(r.getRules().get(1).getPatterns(),r.getRules().get(1).getFilterRegex(),r.getRules().get(1).getRefineRegex(),list.get(i));
			String Ratetype = extractFirstMatch(r.getRules().get(2).getPatterns(),r.getRules().get(2).getFilterRegex(),r.getRules().get(2).getRefineRegex(),list.get(i));
			String Includebreakfastqty2 = extractFirstMatch(r.getRules().get(3).getPatterns(),r.getRules().get(3).getFilterRegex(),r.getRules().get(3).getRefineRegex(),list.get(i));
			
			// Thousands separators are removed first, so "1,280" becomes 1280. A field that
			// matched nothing comes back as "" and is skipped, leaving the room's value unset.
			if (!Sale_price.isEmpty()) {
				room.setSale_price(Integer.parseInt(Sale_price.replaceAll(",", "")));
				room.setWeb_sale_price(Integer.parseInt(Sale_price.replaceAll(",", "")));
			}
			// Quantity keeps any commas, so it must be plain digits or parseInt throws
			// NumberFormatException.
			if (!Qtyable.isEmpty()) {
				room.setQtyable(Integer.parseInt(Qtyable));
			}
			room.setRatetype(Ratetype);
			room.setIncludebreakfastqty2(Includebreakfastqty2);
			System.out.println("Sale_priceUnit::"+Sale_priceUnit+" "+Sale_price+"::"+Qtyable+"::"+Ratetype+"::"+Includebreakfastqty2);
			__roomdata.add(room);
		}
		
       return __roomdata;
	}
	
	/**
	 * Runs each pattern set as a chain in which every pattern searches the previous match,
	 * narrowing the text. The first set whose first pattern matches wins; if a later step fails,
	 * the last successful match is kept. Filter and refine then run in turn, each replacing the
	 * result only when it finds something. For example, the set [<td.*?</td>, [\d,]+] on <td>HK$
	 * 1,280</td> yields 1,280. No match, or an empty match, returns "".
	 */
	public static String extractFirstMatch(List<List<String>> patternSets, String outerPattern, String innerPattern, String html) {
		String result = null;
		// This only changes inside a set that matched, and that set ends the search, so every set
		// tried searches the full html.
		String currentHtml = html;
		Matcher m1;
		for (List<String> patterns : patternSets) {
			// 逐级匹配，只要本组有规则命中就不再尝试后面的组
			boolean matched = false; 
			for (String pattern : patterns) {
				m1 = createMatcher(pattern, currentHtml);
				if (m1.find()) {
					System.out.println(" ");
			        System.out.println(m1.group());
			        System.out.println(" ");
					result = m1.group();
					currentHtml = m1.group();
					matched = true;
				}else {
					// A failed step ends this chain, so its remaining patterns are not tried.
					break;
				}
			}
			
			if(matched) {
				break;
			}
		}
		
		if (result != null && !result.isEmpty()) {
			if (outerPattern != null && !outerPattern.isEmpty()) {
				m1 = createMatcher(outerPattern, result);
				if (m1.find()) {
					result = m1.group();
				}					
			}
			
			if (innerPattern != null && !innerPattern.isEmpty()) {
				m1 = createMatcher(innerPattern, result);
				if (m1.find()) {
					result = m1.group();
				}					
			}
		}else {
			result = "";
		}
		
		return result;
	}
	
}
