/**
 * Draws and measures bitmap text cut from a strip image whose glyph widths are listed in strip
 * order. The constructor derives each glyph's x offset and a character-to-glyph lookup. Drawing
 * clips a window per glyph and moves the pen by width minus letterSpacing. Measuring and wrapping
 * use the same width rule, so their results match text drawn with the same spacing.
 */
public final class FontRenderer {

    private byte[] charWidths;
    private short[] charOffsets;
    private byte lineHeight;
    private short firstFrame;
    private int letterSpacing;
    /**
     * Maps character codes 0..254 to a glyph position in charMap, or -1 when there is no glyph;
     * charWidths and charOffsets share these positions.
     */
    private int[] charIndex = new int[255];
    private boolean indexed;

    public FontRenderer(short firstFrame, byte[] charWidths, byte lineHeight, char[] charMap) {
        this.firstFrame = firstFrame;
        this.charWidths = charWidths;
        this.lineHeight = lineHeight;
        // Prefix sums give each glyph's left edge in the strip: widths {2,1,5} give offsets
        // {0,2,3}.
        charOffsets = new short[charWidths.length];
        for (int i = 1; i < charWidths.length; ++i) {
            charOffsets[i] = (short) (charOffsets[i - 1] + charWidths[i - 1]);
        }
        for (int i = 0; i < charIndex.length; ++i) {
            charIndex[i] = -1;
            for (int j = 0; j < charMap.length; ++j) {
                if (i != charMap[j]) continue;
                charIndex[i] = j;
                break;
            }
        }
    }

    public final void drawText(ImageRenderer renderer, int x, int y, String text) {
        drawChars(renderer, x, y, text.toCharArray(), 0, text.length());
    }

    private void drawChars(ImageRenderer renderer, int x, int y, char[] chars, int start, int length) {
        // Indexed glyphs are drawn with no clip of their own, so any earlier clip is cleared
        // first.
        renderer.resetClip();
        for (int i = start; i < length; ++i) {
            if (chars[i] >= charIndex.length || charIndex[chars[i]] == -1) continue;
            if (indexed) {
                renderer.drawImage(firstFrame + charIndex[chars[i]], x, y);
            } else {
                // Clips a width-by-lineHeight window at the pen and shifts the strip left by the
                // glyph's offset, so only that glyph shows.
                renderer.drawFrame(firstFrame, x, y, charWidths[charIndex[chars[i]]], lineHeight, - (int) charOffsets[charIndex[chars[i]]], 0);
            }
            // With letterSpacing -1, a 5-pixel glyph moves the pen 6 pixels.
            x = x + (charWidths[charIndex[chars[i]]] - letterSpacing);
        }
        renderer.resetClip();
    }

    public final void drawAlignedText(ImageRenderer renderer, int x, int y, String text, byte alignment) {
        drawAlignedChars(renderer, x, y, text.toCharArray(), 0, text.length(), alignment);
    }

    /**
     * Alignment 1 centres on x and 2 right-aligns on x; other values draw from x. A measured width
     * of 40 with alignment 1 starts drawing at x - 20.
     */
    private void drawAlignedChars(ImageRenderer renderer, int x, int y, char[] chars, int start, int length, byte alignment) {
        switch (alignment) {
            case 1: {
                x -= measureRange(chars, start, length) / 2;
                break;
            }
            case 2: {
                x -= measureRange(chars, start, length);
                break;
            }
        }
        drawChars(renderer, x, y, chars, start, length);
    }

    private int getCharWidth(char ch) {
        if (ch >= charIndex.length || charIndex[ch] == -1) {
            return 0;
        }
        return charWidths[charIndex[ch]];
    }

    private int measureChars(char[] chars) {
        return measureRange(chars, 0, chars.length);
    }

    /**
     * Sums glyph widths, then subtracts letterSpacing once per gap between the array's characters:
     * widths 5 and 5 with spacing -1 measure 11.
     */
    private int measureRange(char[] chars, int start, int length) {
        int width = 0;
        for (int i = start; i < length + start; ++i) {
            int w = getCharWidth(chars[i]);
            if (w == -1) continue;
            width += w;
        }
        if (chars.length > 0) {
            width -= (chars.length - 1) * letterSpacing;
        }
        return width;
    }

    public final int measureText(String text) {
        return measureChars(text.toCharArray());
    }

    public final int getLineHeight() {
        return lineHeight;
    }

    /**
     * Breaks after the line's last space, or mid-word when no space follows the line start, and
     * turns each newline in the caller's array into a space that ends its line. With every width
     * 3, spacing 0 and maxWidth 10, "ab cd" overflows at 'c' and yields "ab " and "cd".
     */
    public final String[] wrapText(char[] chars, int maxWidth) {
        int[] breaks = new int[chars.length];
        int breakCount = 0;
        int pos = 0;
        while (pos < chars.length) {
            int width = 0;
            int lastSpace = 0;
            int i = pos;
            while (i < chars.length) {
                if (chars[i] == '\n') {
                    chars[i] = ' ';
                    breaks[breakCount++] = i + 1;
                    pos = i + 1;
                    break;
                }
                if ((width += getCharWidth(chars[i]) - letterSpacing) > maxWidth) {
                    if (lastSpace > pos) {
                        breaks[breakCount++] = lastSpace + 1;
                        pos = lastSpace + 1;
                    } else {
                        breaks[breakCount++] = i;
                        pos = i;
                    }
                    break;
                }
                if (chars[i] == ' ') {
                    lastSpace = i;
                }
                ++i;
            }
            if (i == chars.length) break;
        }
        // The remaining text becomes a last line unless a break fell exactly at the end.
        if (pos != chars.length) {
            breaks[breakCount++] = chars.length;
        }
        String[] lines = new String[breakCount];
        int start = 0;
        for (int i = 0; i < breakCount; ++i) {
            int end = breaks[i];
            lines[i] = new String(chars, start, end - start);
            start = end;
        }
        return lines;
    }

    public final void setLetterSpacing(int spacing) {
        letterSpacing = spacing;
    }
}
