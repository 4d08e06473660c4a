/*
 * Masks listed words in text using a character trie. Each word becomes a chain of nested maps
 * keyed by its characters, with END_MARK stored in the map after the word's last character. init
 * builds the single instance from a word list, typically from loadWords, and getInstance returns
 * null before init. The trie is a static map, so all lookups share it. containsBadWord checks for
 * any match, and replaceWords swaps each longest match for a mask.
 */
package com.mirilia.message.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 造词 树 
 * 
 */
public class WordFilter {

	private static final char END_MARK = (char) 1;	
	private static final String MASK = "£¥％&";
	private static final String FILE_NAME = "wordfilter.txt";
	private ArrayList<String> words = new ArrayList<String>();
	// default hash map size
	private static Map<Character, HashMap> trie = new HashMap<Character, HashMap>(1024);
	private static WordFilter instance = null;
	public static WordFilter init( ArrayList<String> list) {
		if (instance == null) { 
			instance = new WordFilter(list);
		}
		return instance;
	} 
	public static WordFilter getInstance(){
		return instance;
	}
	private WordFilter(ArrayList<String> words) {
		this.words = words;
		buildTrie();
	}

	public void buildTrie() {
		// The word sb is added to the given list before building, so the caller's list changes.
		words.add("sb");
		for (String word : words) {
			Map map = trie;
			char[] chars = word.trim().toCharArray();
			int length = chars.length;
			if (length > 0) {
				char c;
				for (int i = 0; i < length - 1; i++) {
					c = chars[i];
					Map mapTemp = (Map) map.get(c);
					if (mapTemp == null) {
						// deeper levels of the tree get smaller maps
						int size = (int) Math.max(2,16/Math.pow(2,i));
						mapTemp = new HashMap(size);
						map.put(c, mapTemp);
					}
					map = mapTemp;
				}
				// The last character's map gets END_MARK even when it already exists as a prefix
				// of a longer word, so both words match.
				c = chars[length - 1];
				Map mapTemp = (Map) map.get(c);
				if (mapTemp == null) {
					// deeper levels of the tree get smaller maps
					int size = (int) Math.max(2,16/Math.pow(2,length-1));
					mapTemp = new HashMap(size);
					mapTemp.put(END_MARK, null);
					map.put(c, mapTemp);
				} else {
					mapTemp.put(END_MARK, null);
				}
			}
		}
	}

	public boolean containsBadWord(String input) {
		if (input == null || input.length() == 0)
			return false;
		char[] chars = input.toCharArray();
		int length = chars.length;
		for (int i = 0; i < length; i++) {
			Map map = trie;
			int j = i;
			// Walks the trie from each start index and returns true at the first complete word,
			// however short.
			for (; (map = (Map) map.get(chars[j])) != null;) {
				if (map.containsKey(END_MARK))
					return true;
				if (++j >= length)
					break;
			}
		}
		return false;
	}

	public String filterWords(String input) {
		return replaceWords(input, MASK);
	}

	public String replaceWords(String input, String mask) {
		if (input == null || input.length() == 0 || mask == null
				|| mask.length() == 0)
			return input;
		char[] chars = input.toCharArray();
		int length = chars.length;
		StringBuffer result = new StringBuffer("");
		for (int i = 0; i < length;) {
			// 找出词头
			Map map = trie;
			int j = i;
			int k = -1;
			// Scans forward from i, recording in k the end of the longest complete word. With the
			// words sb and sbx, the input sbxy masks sbx as a whole and then copies y.
			for (; j < length;) {
				map = (Map) map.get(chars[j]);
				if (map != null) {
					if (map.containsKey(END_MARK))
						k = j;
					j++;
				} else {
					// With no match, the single character at i is copied and scanning restarts at
					// i+1. Otherwise one mask replaces the whole word, whatever its length.
					if (k == -1)
						result.append(chars[i++]);
					else {
						result.append(mask);
						i = k + 1;
					}
					break;
				}
			}
			// Reaching the end of the input mid-match follows the same rule as a failed lookup.
			if (j >= length) {
				if (k == -1)
					result.append(chars[i++]);
				else {
					result.append(mask);
					i = k + 1;
				}
			}
		}
		return result.toString();
	}
	
	public static ArrayList<String> loadWords(Context context)
	{
		ArrayList<String> filterWords = new ArrayList<String>();
		try
		{
			// Reads one trimmed word per line from assets txt/wordfilter.txt, and buildTrie later
			// skips empty lines. On any read error the exception is printed and the words read so
			// far are returned.
			InputStream inputStream = context.getResources().getAssets().open("txt/"+FILE_NAME);
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			while (true)
			{
				String line = reader.readLine();
				if (line == null)
				{
					
					break;
				}
				line = line.trim();
				filterWords.add(line);
			}
			inputStream.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return filterWords;
	}

	/**
	 * Demo: the input "ni shi sb  " comes back with sb replaced by MASK.
	 */
	public static void main(String[] args) {
		ArrayList<String> data = new ArrayList<String>();
		data.add("sb");
		WordFilter filter = WordFilter.init(data);
		String test = "ni shi sb  ";
		test = filter.filterWords(test);
		System.out.println(test);
	}
}
