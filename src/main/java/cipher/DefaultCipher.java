/*
 * Encodes text to Morse code and back using two static maps built from one table, so each letter,
 * digit and mark maps both ways; both methods ignore the key argument.
 */
package cipher;

import java.util.HashMap;
import java.util.Map;

/**
 * Morse code. Characters are separated by "/", the dots and dashes of one character by nothing.
 * A character outside the Morse table (Chinese, a space ...) is written as the four or more hex
 * digits of its code point, each digit in Morse and separated by a space: "你" (U+4F60) gives
 * "....- ..-. -.... -----".
 */
public class DefaultCipher implements Cipher {
    private static final String SEPARATOR = "/";
    private static final Map<Character, String> ENCODE = new HashMap<>();
    private static final Map<String, Character> DECODE = new HashMap<>();

    static {
        String[][] table = {
                {"A", ".-"}, {"B", "-..."}, {"C", "-.-."}, {"D", "-.."}, {"E", "."}, {"F", "..-."},
                {"G", "--."}, {"H", "...."}, {"I", ".."}, {"J", ".---"}, {"K", "-.-"}, {"L", ".-.."},
                {"M", "--"}, {"N", "-."}, {"O", "---"}, {"P", ".--."}, {"Q", "--.-"}, {"R", ".-."},
                {"S", "..."}, {"T", "-"}, {"U", "..-"}, {"V", "...-"}, {"W", ".--"}, {"X", "-..-"},
                {"Y", "-.--"}, {"Z", "--.."},
                {"0", "-----"}, {"1", ".----"}, {"2", "..---"}, {"3", "...--"}, {"4", "....-"},
                {"5", "....."}, {"6", "-...."}, {"7", "--..."}, {"8", "---.."}, {"9", "----."},
                {".", ".-.-.-"}, {",", "--..--"}, {"?", "..--.."}, {"'", ".----."}, {"!", "-.-.--"},
                {":", "---..."}, {";", "-.-.-."}, {"=", "-...-"}, {"+", ".-.-."}, {"-", "-....-"},
                {"_", "..--.-"}, {"\"", ".-..-."}, {"$", "...-..-"}, {"@", ".--.-."}, {"(", "-.--."},
                {")", "-.--.-"}, {"&", ".-..."}
        };
        // Each row fills both maps from the same pair, so decoding is the exact inverse of
        // encoding for every table entry.
        for (String[] pair : table) {
            ENCODE.put(pair[0].charAt(0), pair[1]);
            DECODE.put(pair[1], pair[0].charAt(0));
        }
    }

    @Override
    public String encrypt(String key, String text) {
        StringBuilder out = new StringBuilder();
        // Walks by code point rather than by char, so a character beyond U+FFFF becomes one group,
        // not two surrogate halves.
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            if (out.length() > 0) {
                out.append(SEPARATOR);
            }
            // Letters are looked up upper-cased, so "a" and "A" both give ".-" and decrypt returns
            // upper case; code points above U+FFFF skip the table.
            String code = codePoint < 0x10000 ? ENCODE.get(Character.toUpperCase((char) codePoint)) : null;
            if (code != null) {
                out.append(code);
            } else {
                // Pads to at least four digits, so a fallback group always has four or more codes
                // and can never be read as a one-code table character; U+1F600 gives five digits.
                String hex = String.format("%04X", codePoint);
                for (int j = 0; j < hex.length(); j++) {
                    if (j > 0) {
                        out.append(' ');
                    }
                    out.append(ENCODE.get(hex.charAt(j)));
                }
            }
        }
        return out.toString();
    }

    @Override
    public String decrypt(String key, String text) {
        StringBuilder out = new StringBuilder();
        // "/" is outside the table and is written as hex digits, so splitting on it cannot cut a
        // group. Empty input leaves one empty group, which is not in the table and throws.
        for (String group : text.trim().split(SEPARATOR)) {
            String[] codes = group.trim().split("\\s+");
            // One code means a table character. More than one code means the hex digits of a code
            // point, and each of those codes must decode to 0-9 or A-F.
            if (codes.length == 1) {
                Character c = DECODE.get(codes[0]);
                if (c == null) {
                    throw new IllegalArgumentException("not Morse code: " + group);
                }
                out.append(c);
            } else {
                StringBuilder hex = new StringBuilder();
                for (String code : codes) {
                    Character c = DECODE.get(code);
                    if (c == null || Character.digit(c, 16) < 0) {
                        throw new IllegalArgumentException("not Morse code: " + group);
                    }
                    hex.append(c);
                }
                out.appendCodePoint(Integer.parseInt(hex.toString(), 16));
            }
        }
        return out.toString();
    }
}
