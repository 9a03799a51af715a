/*
 * Wraps a Graphics with drawing helpers and a lazily filled image cache indexed by slot. Images
 * come from a packed resource whose header lists byte offsets, or from single PNG resources when
 * the pack has no data for a slot. loadImageRecolored copies a pack record into another slot after
 * rewriting colours in a tagged chunk and refreshing its CRC. setGraphics must be called before
 * drawing, since every draw goes through the stored Graphics.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageRenderer {

    protected Image[] images;
    private Graphics graphics;
    /**
     * When false, the packed bytes are dropped after each load and read again for the next one.
     */
    private boolean keepRawData;
    private byte[] rawData;
    private int[] offsets;
    /**
     * Start of the recolour chunk's four-byte tag inside rawData, or -1 when findChunk found none.
     */
    private int dataStart = -1;
    private int dataLength;
    /**
     * Original tag, data and CRC bytes of that chunk, dataLength + 8 long, copied back after
     * recolouring when the raw bytes are kept.
     */
    private byte[] savedChunk;
    private int[] crcTable;

    protected ImageRenderer(short count) {
        images = new Image[count];
        loadIndex();
    }

    private void loadIndex() {
        try {
            DataInputStream is = RecordStorage.openResource("/image.dat");
            if (is != null) {
                // The header holds a count, then count + 1 offsets; slot i spans offsets[i] to
                // offsets[i + 1], and the last entry is the data size. A count of 2 with offsets
                // {0,100,250} gives slots of 100 and 150 bytes.
                int count = is.readInt() + 1;
                offsets = new int[count];
                for (int i = 0; i < count; ++i) {
                    offsets[i] = is.readInt();
                }
                is.close();
            }
        } catch (Exception exception) {
        }
    }

    public final void loadImage(int index) {
        // Falls back to "/<index>.png" when there is no pack index, the slot lies past it, or its
        // record is empty; a failed load leaves the slot null.
        if (offsets == null || index >= offsets.length - 1 || offsets[index + 1] - offsets[index] <= 0) {
            try {
                images[index] = Image.createImage("/" + index + ".png");
            } catch (Exception exception) {
            }
        } else {
            loadData();
            images[index] = Image.createImage(rawData, offsets[index], offsets[index + 1] - offsets[index]);
            if (!keepRawData) {
                rawData = null;
            }
        }
    }

    private Image getImage(int index) {
        // Slots load on first use, so unloadImage only drops the cached Image.
        if (images[index] == null) {
            loadImage(index);
        }
        return images[index];
    }

    public final int getImageWidth(int index) {
        return getImage(index).getWidth();
    }

    public final int getImageHeight(int index) {
        return getImage(index).getHeight();
    }

    public final void unloadImage(int index) {
        images[index] = null;
    }

    protected final void setGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    public final void drawImage(int index, int x, int y) {
        graphics.drawImage(getImage(index), x, y, 0);
    }

    public final void drawFrame(int index, int x, int y, int width, int height, int ox, int oy) {
        setClip(x, y, width, height);
        drawImage(index, x + ox, y + oy);
    }

    public final void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public final void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public final void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public final void resetClip() {
        // Replaces any clip with a 1000x1000 one from the current translated origin.
        graphics.setClip(0, 0, 1000, 1000);
    }

    public final void setDrawColor(int color) {
        graphics.setColor(color);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public final void translate(int dx, int dy) {
        graphics.translate(dx, dy);
    }

    /**
     * Draws a width-by-height window at (x, y) with the image shifted by (ox, oy): mirror 0 draws
     * plainly, 1 flips left to right and 2 flips top to bottom. For the flips, only the visible
     * source region is drawn and its position is recomputed. For example, width 16, imgW 48 and ox
     * -16 give srcX 16 and regionW 16: mirror 0 draws the image at x - 16, and mirror 1 draws
     * columns 16..31 flipped at x.
     */
    public final void drawSprite(int index, int x, int y, int width, int height, int ox, int oy, int mirror) {
        int imgW = getImageWidth(index);
        int imgH = getImageHeight(index);
        int drawX = 0;
        int drawY = 0;
        // A negative offset becomes the source start inside the image, and the region is trimmed
        // to the image edge.
        int srcX = -ox < 0 ? 0 : -ox;
        int srcY = -oy < 0 ? 0 : -oy;
        int regionW = srcX + width > imgW ? imgW - srcX : width;
        int regionH = srcY + height > imgH ? imgH - srcY : height;
        switch (mirror) {
            case 0: {
                drawX = x + ox;
                drawY = y + oy;
                break;
            }
            case 1: {
                if (ox > 0) {
                    drawX = x - ox;
                } else if (width - ox > imgW) {
                    drawX = x + width - (imgW + ox);
                    regionW = imgW + ox;
                } else {
                    drawX = x;
                }
                if (oy > 0) {
                    drawY = y + oy;
                    break;
                }
                if (height - oy > imgH) {
                    drawY = y;
                    regionH = imgH + oy;
                    break;
                }
                drawY = y;
                break;
            }
            case 2: {
                if (oy > 0) {
                    drawY = y - oy;
                } else if (height - oy > imgH) {
                    drawY = y + height - (imgH + oy);
                    regionH = imgH + oy;
                } else {
                    drawY = y;
                }
                if (ox > 0) {
                    drawX = x + ox;
                    break;
                }
                if (width - ox > imgW) {
                    drawX = x;
                    regionW = imgW + ox;
                    break;
                }
                drawX = x;
                break;
            }
        }
        // The clip keeps drawing inside the window, whatever region or position was picked.
        setClip(x, y, width, height);
        switch (mirror) {
            case 0: {
                drawImage(index, drawX, drawY);
                break;
            }
            case 1: {
                graphics.drawRegion(getImage(index), srcX, srcY, regionW, regionH, Sprite.TRANS_MIRROR, drawX, drawY, 0);
                break;
            }
            case 2: {
                graphics.drawRegion(getImage(index), srcX, srcY, regionW, regionH, Sprite.TRANS_MIRROR_ROT180, drawX, drawY, 0);
                break;
            }
        }
        setClip(x, y, width, height);
    }

    public final void drawImageWithClip(int index, int offsetX, int offsetY, int mirror) {
        // Saves the caller's clip and restores it afterwards, because drawSprite leaves its own
        // clip set.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        drawSprite(index, offsetX, offsetY, getImageWidth(index), getImageHeight(index), 0, 0, mirror);
        setClip(clipX, clipY, clipW, clipH);
    }

    private void loadData() {
        if (rawData == null) {
            try {
                DataInputStream is = RecordStorage.openResource("/image.dat");
                int count = is.readInt() + 1;
                offsets = new int[count];
                for (int i = 0; i < count; ++i) {
                    offsets[i] = is.readInt();
                }
                rawData = new byte[offsets[count - 1]];
                is.readFully(rawData);
                is.close();
            } catch (Exception exception) {
            }
        }
    }

    public final void loadImageRecolored(int srcRecord, int dstIndex, int[] fromColors, int[] toColors) {
        loadData();
        int offset = offsets[srcRecord];
        int length = offsets[srcRecord + 1] - offsets[srcRecord];
        // An empty record leaves dstIndex untouched.
        if (length == 0) {
            return;
        }
        // Locates the chunk and saves its original bytes; recolorPixels then edits rawData in
        // place before the image is decoded from it.
        findChunk(offset, length);
        recolorPixels(fromColors, toColors);
        try {
            images[dstIndex] = Image.createImage(rawData, offset, length);
        } catch (Exception exception) {
        }
        if (!keepRawData) {
            rawData = null;
        } else {
            // Puts the original chunk back, so srcRecord still decodes with its own colours later.
            System.arraycopy(savedChunk, 0, rawData, dataStart, dataLength + 8);
        }
        savedChunk = null;
    }

    private void recolorPixels(int[] fromColors, int[] toColors) {
        if (dataStart == -1) {
            return;
        }
        // Colours are 0xRRGGBB ints matched against three-byte entries after the tag; for each
        // colour, only the first matching entry is rewritten.
        int count = fromColors.length;
        for (int i = 0; i < count; ++i) {
            for (int j = dataStart + 4; j < dataLength + dataStart + 4; j += 3) {
                if ((rawData[j] & 0xFF) != (fromColors[i] >> 16 & 0xFF) || (rawData[j + 1] & 0xFF) != (fromColors[i] >> 8 & 0xFF) || (rawData[j + 2] & 0xFF) != (fromColors[i] & 0xFF)) continue;
                rawData[j] = (byte)(toColors[i] >> 16 & 0xFF);
                rawData[j + 1] = (byte)(toColors[i] >> 8 & 0xFF);
                rawData[j + 2] = (byte)(toColors[i] & 0xFF);
                break;
            }
        }
        // The CRC covers the tag and the data, dataLength + 4 bytes, and replaces the chunk's old
        // CRC.
        updateCrc(rawData, dataStart, dataLength + 4);
    }

    private void findChunk(int offset, int length) {
        byte[] sig = new byte[]{80, 76, 84, 69};
        dataStart = ImageRenderer.indexOf(rawData, offset, length, sig);
        if (dataStart != -1) {
            // The chunk's data length comes from the four bytes just before the tag.
            dataLength = RecordStorage.fromBytes(rawData[dataStart - 4], rawData[dataStart - 3], rawData[dataStart - 2], rawData[dataStart - 1]);
            savedChunk = new byte[dataLength + 8];
            System.arraycopy(rawData, dataStart, savedChunk, 0, dataLength + 8);
        }
    }

    // Computes the CRC-32 of the range and writes it right after it
    private void updateCrc(byte[] data, int offset, int length) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; ++n) {
                int c = n;
                // Builds the usual table-driven CRC-32 with the reflected polynomial 0xEDB88320,
                // using eight shifts per entry.
                for (int k = 8; --k >= 0; c = (c & 1) != 0 ? 0xEDB88320 ^ c >>> 1 : c >>> 1) {
                }
                crcTable[n] = c;
            }
        }
        // Starts from -1 and is complemented at the end, as CRC-32 requires.
        int crc = -1;
        int i = length;
        while (--i >= 0) {
            crc = crcTable[(crc ^ data[offset++]) & 0xFF] ^ crc >>> 8;
        }
        System.arraycopy(RecordStorage.toBytes(~crc), 0, data, offset, 4);
    }

    private static int indexOf(byte[] data, int start, int length, byte[] pattern) {
        // Compares four bytes per position, so the pattern must be four bytes long; returns the
        // first match or -1.
        int last = length + start - pattern.length;
        for (int i = start; i < last; ++i) {
            if (data[i] != pattern[0] || data[i + 1] != pattern[1] || data[i + 2] != pattern[2] || data[i + 3] != pattern[3]) continue;
            return i;
        }
        return -1;
    }
}
