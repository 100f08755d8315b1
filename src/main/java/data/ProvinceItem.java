/*
 * Builds each province's sort key in the constructor by converting its name one character at a
 * time, so a list of items sorts alphabetically by pinyin.
 */
package data;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * A province with its code and the upper-case pinyin of its name, without tones; items sort by
 * that pinyin.
 */
public class ProvinceItem implements Comparable<ProvinceItem> {
	public String name;
	public String code;
	public String pinyin;

	public ProvinceItem(String name, String code) {
		this.name = name;
		this.code = code;
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray()) {
			try {
				String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
				// A character with several readings takes the first; one with no reading, such as
				// a Latin letter, is kept and upper-cased. So "北京" gives "BEIJING".
				sb.append(readings != null ? readings[0] : String.valueOf(c).toUpperCase());
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				throw new IllegalStateException(e);
			}
		}
		// An empty name gives an empty pinyin.
		pinyin = sb.toString();
	}

	@Override
	public int compareTo(ProvinceItem other) {
		return pinyin.compareTo(other.pinyin);
	}
}
