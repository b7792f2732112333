// Stand-in for the Sobot customer-service chat SDK (not served): its emoji filter, which really removes emoji from text.
package com.sobot.chat.utils;

public class EmojiFilter {

    /** Returns the text without emoji, their joiners, variation selectors, keycaps and tags; other characters are kept. */
    public static String filterEmoji(String source) {
        if (source == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(source.length());
        int i = 0;
        while (i < source.length()) {
            int cp = source.codePointAt(i);
            if (!isEmoji(cp)) {
                out.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return out.toString();
    }

    private static boolean isEmoji(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)       // pictographs, emoticons, transport, flags, skin tones
                || (cp >= 0x2600 && cp <= 0x27BF)     // miscellaneous symbols and dingbats
                || (cp >= 0x2B05 && cp <= 0x2B07) || cp == 0x2B1B || cp == 0x2B1C || cp == 0x2B50 || cp == 0x2B55
                || cp == 0x231A || cp == 0x231B || cp == 0x2328 || cp == 0x23CF || (cp >= 0x23E9 && cp <= 0x23FA)
                || (cp >= 0x2194 && cp <= 0x2199) || cp == 0x21A9 || cp == 0x21AA || cp == 0x2934 || cp == 0x2935
                || cp == 0x3030 || cp == 0x303D || cp == 0x3297 || cp == 0x3299
                || cp == 0x200D                        // zero-width joiner
                || cp == 0xFE0E || cp == 0xFE0F        // variation selectors
                || cp == 0x20E3                        // combining keycap
                || (cp >= 0xE0020 && cp <= 0xE007F)    // tag characters
                || (cp >= Character.MIN_SURROGATE && cp <= Character.MAX_SURROGATE); // a lone half of a pair
    }
}
