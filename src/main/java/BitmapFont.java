/*
 * Draws text from a bitmap font held in one PNG sprite sheet, where each glyph is looked up by id
 * in parallel tables of cell x, cell y and width. Text is not stored as strings but as rows of
 * glyph ids, read per language from binary resources into a static array chosen by the variant, so
 * every instance of the same variant shares the most recently loaded rows. The constructor picks
 * the tables, loads the image and rows, and stores the Graphics last, so drawing is only valid
 * after construction finishes. The drawing methods walk a row left to right, advancing by glyph
 * width plus one pixel. They wrap at spaces when the next word would pass the screen edge, and
 * they honour the line-break marker 300 and the tab marker 301.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private Graphics graphics;
    private Image image;
    /**
     * Cell x for each glyph id: the sheet is a grid of 7 columns spaced 20 pixels apart, so id i
     * sits in column i % 7.
     */
    private short regionX[] = {
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60, 80, 100, 120,
        0, 20, 40, 60
    };
    /**
     * Cell y for each glyph id, with grid rows 23 pixels apart here, so id i sits at (i / 7) * 23.
     * These default tables remain only when the variant matches neither constant.
     */
    private short regionY[] = {
        0, 0, 0, 0, 0, 0, 0,
        23, 23, 23, 23, 23, 23, 23,
        46, 46, 46, 46, 46, 46, 46,
        69, 69, 69, 69, 69, 69, 69,
        92, 92, 92, 92, 92, 92, 92,
        115, 115, 115, 115, 115, 115, 115,
        138, 138, 138, 138, 138, 138, 138,
        161, 161, 161, 161, 161, 161, 161,
        184, 184, 184, 184, 184, 184, 184,
        207, 207, 207, 207, 207, 207, 207,
        230, 230, 230, 230, 230, 230, 230,
        253, 253, 253, 253, 253, 253, 253,
        276, 276, 276, 276, 276, 276, 276,
        299, 299, 299, 299, 299, 299, 299,
        322, 322, 322, 322, 322, 322, 322,
        345, 345, 345, 345, 345, 345, 345,
        368, 368, 368, 368, 368, 368, 368,
        391, 391, 391, 391, 391, 391, 391,
        414, 414, 414, 414, 414, 414, 414,
        437, 437, 437, 437, 437, 437, 437,
        460, 460, 460, 460
    };
    
    /**
     * Pixel width of each glyph's cell, indexed by glyph id. It is also the horizontal advance
     * minus the one-pixel gap that every drawing method adds.
     */
    private byte glyphWidths[] =
        {3, 6, 8, 17, 16, 19, 16, 6, 8, 8, 10, 14, 6, 10, 6,
        11, 16, 14, 15, 14, 16, 15, 16, 15, 16, 16, 6, 6, 14,
        14, 14, 15, 20, 17, 15, 14, 15, 14, 14, 15, 14, 6, 12,
        15, 12, 18, 15, 16, 15, 17, 15, 16, 14, 15, 18, 23, 15,
        16, 14, 8, 11, 9, 13, 13, 13, 11, 13, 11, 10, 13, 12, 6,
        8, 13, 6, 16, 12, 14, 13, 13, 10, 13, 11, 12, 14, 19, 13,
        12, 12, 10, 6, 10, 16, 16, 15, 17, 17, 17, 17, 14, 14, 14,
        14, 14, 8, 8, 8, 9, 15, 16, 16, 16, 16, 15, 15, 15, 15, 16, 15,
        13, 13, 13, 13, 13, 11, 11, 11, 12, 8, 8, 8, 8, 12, 14, 14,
        14, 14, 12, 12, 12, 12, 12, 12, 8};
                            
    /**
     * Static, so a second BF_MAIN instance allocates a new array and reloads it, replacing the
     * rows that earlier instances read.
     */
    private static short[][] rowsMain = null;
    private static short[][] rowsBig = null;
    private int glyphHeight;
    /**
     * Number of rows read from the resource. Each row ends with a -1 marker, so this count must
     * match the file.
     */
    private int rowCount;
    private Random random;
    /**
     * Selects which tables were installed and which static row array the methods read, with
     * BF_MAIN or BF_BIG.
     */
    private int variant = 1;
    
    /**
     * Installs the variant's tables, creates the row array and loads rows for the current
     * language. Graphics is assigned only at the end, so a failure while loading leaves drawing
     * without a target only if it throws out of here, which the internal catches prevent.
     */
    public BitmapFont(Graphics g, String fileName, int variant) {
        graphics = null;
        this.variant = variant;
        rowCount = 0;
        // Main variant: same 20-pixel column grid, but grid rows are 17 pixels apart. For example,
        // id 16 lands at x 40, y 34.
        if (variant == BF_MAIN) {
            regionX = new short[]{
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60
            };
            regionY = new short[]{
                0, 0, 0, 0, 0, 0, 0,
                17, 17, 17, 17, 17, 17, 17,
                34, 34, 34, 34, 34, 34, 34,
                51, 51, 51, 51, 51, 51, 51,
                68, 68, 68, 68, 68, 68, 68,
                85, 85, 85, 85, 85, 85, 85,
                102, 102, 102, 102, 102, 102, 102,
                119, 119, 119, 119, 119, 119, 119,
                136, 136, 136, 136, 136, 136, 136,
                153, 153, 153, 153, 153, 153, 153,
                170, 170, 170, 170, 170, 170, 170,
                187, 187, 187, 187, 187, 187, 187,
                204, 204, 204, 204, 204, 204, 204,
                221, 221, 221, 221, 221, 221, 221,
                238, 238, 238, 238, 238, 238, 238,
                255, 255, 255, 255, 255, 255, 255,
                272, 272, 272, 272, 272, 272, 272,
                289, 289, 289, 289, 289, 289, 289,
                306, 306, 306, 306, 306, 306, 306,
                323, 323, 323, 323, 323, 323, 323,
                340, 340, 340, 340
            };
            
            glyphWidths =
                new byte[]{3, 3, 5, 11, 11, 13, 11, 3, 5, 5, 7, 9, 3, 6, 3,
                7, 11, 8, 10, 9, 11, 10, 11, 10, 10, 10, 3, 3, 9, 10, 9, 10,
                13, 11, 10, 9, 10, 9, 9, 10, 9, 3, 8, 9, 8, 12, 10, 11, 10, 11, 10, 10,
                9, 9, 11, 15, 10, 9, 9, 5, 7, 5, 8, 5, 8, 8, 8, 8, 8, 7, 8, 8, 3, 5, 8,
                3, 11, 8, 9, 8, 8, 7, 8, 7, 8, 9, 13, 9, 8, 7, 6, 3, 6, 11, 11, 10, 11,
                11, 11, 11, 9, 9, 9, 9, 9, 5, 5, 5, 6, 10, 11, 11, 11, 11, 9, 9,
                9, 9, 9, 10, 8, 8, 8, 8, 7, 8, 8, 8, 8, 5, 5, 5, 5, 8, 9, 9, 9,
                9, 8, 8, 8, 8, 8, 3};
            
            // This is the row count that loadRows expects in the *_En.dat-style files for this
            // variant.
            rowCount = 129;
            rowsMain = new short[rowCount][];
            glyphHeight = 17;
            // The width array is freshly allocated just above, so this widening by one pixel
            // happens once per construction and does not accumulate across instances.
            for (int i = 0; i < glyphWidths.length; i++) {
                glyphWidths[i]++;
                // These six ids are widened by a second pixel, so for example id 2 goes from 5 to
                // 7.
                if ((i == 2) || (i == 41) || ((i == 72) || i == 75 || i == 87 || i == 85)) {
                    glyphWidths[i]++;
                }
            }
        } else if (variant == BF_BIG) {
            // Big variant: 20-pixel grid in both directions and 19-pixel glyph height, with 17
            // rows of text.
            regionX = new short[]{
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40, 60, 80, 100, 120,
                0, 20, 40
            };
            regionY = new short[]{
                0, 0, 0, 0, 0, 0, 0,
                20, 20, 20, 20, 20, 20, 20,
                40, 40, 40, 40, 40, 40, 40,
                60, 60, 60, 60, 60, 60, 60,
                80, 80, 80, 80, 80, 80, 80,
                100, 100, 100, 100, 100, 100, 100,
                120, 120, 120, 120, 120, 120, 120,
                140, 140, 140, 140, 140, 140, 140,
                160, 160, 160, 160, 160, 160, 160,
                180, 180, 180, 180, 180, 180, 180,
                200, 200, 200, 200, 200, 200, 200,
                220, 220, 220, 220, 220, 220, 220,
                240, 240, 240, 240, 240, 240, 240,
                260, 260, 260, 260, 260, 260, 260,
                280, 280, 280, 280, 280, 280, 280,
                300, 300, 300, 300, 300, 300, 300,
                320, 320, 320, 320, 320, 320, 320,
                340, 340, 340, 340, 340, 340, 340,
                360, 360, 360, 360, 360, 360, 360,
                380, 380, 380, 380, 380, 380, 380,
                400, 400, 400
            };
            glyphWidths = new byte[]{3, 6, 8, 15, 15, 17, 15, 6, 8, 7, 10, 14, 6, 9, 6,
                10, 15, 6, 13, 13, 15, 14, 15, 14, 14, 14, 6, 6, 13, 13, 13, 14, 18, 15,
                14, 13, 14, 13, 13, 14, 13, 6, 11, 13, 11, 16, 13, 15, 14, 15, 14, 14, 12, 13, 15,
                21, 14, 14, 13, 8, 10, 8, 12, 12, 12, 11, 12, 11, 10, 12, 11, 6, 8, 12, 6, 16, 11, 12,
                12, 12, 10, 12, 10, 11, 13, 17, 12, 11, 11, 9, 6, 9, 15, 15, 14, 15, 15, 15, 15, 13, 13, 13,
                13, 13, 7, 8, 8, 8, 13, 15, 15, 15, 13, 13, 13, 13, 14, 13, 12, 12, 12, 12, 11, 11, 11, 11,
                11, 7, 7, 8, 8, 11, 12, 12, 12, 12, 11, 11, 11, 11, 11, 11, 9};
            rowCount = 17;
            rowsBig = new short[rowCount][];
            glyphHeight = 19;
        }
        // Feeds the vertical jitter in drawRowJittered.
        random = new Random();

        try {
            // The file name is resolved as a root resource with a .png suffix. On failure the
            // exception is printed and the image stays null.
            image = Image.createImage("/" + fileName + ".png");
        } catch (Exception ex) {
            System.out.println("ImageFont loading" + ex);
        }
        // Language setting 0 and 1 both load the first language file. Any higher value n loads
        // file n - 1.
        if (Settings.language == 0) {
            loadRows(0);
        } else {
            loadRows(Settings.language - 1);
        }
        graphics = g;
    }

    /**
     * Reads the rows for one language into this variant's static array, replacing any rows already
     * there. langType 0 to 4 picks one of five resources, and the _Big files are read for BF_BIG.
     * Any exception is caught and printed, so rows not reached keep their previous contents or
     * stay null.
     */
    public void loadRows(int langType) {
        InputStream is = null;
        try {
            if (variant == BF_MAIN) {
                switch (langType) {
                    case 0:
                        is = this.getClass().getResourceAsStream("/7s_En.dat");
                        break;
                    case 1:
                        is = this.getClass().getResourceAsStream("/7s_De.dat");
                        break;
                    case 2:
                        is = this.getClass().getResourceAsStream("/7s_Fr.dat");
                        break;
                    case 3:
                        is = this.getClass().getResourceAsStream("/7s_It.dat");
                        break;
                    case 4:
                        is = this.getClass().getResourceAsStream("/7s_Esp.dat");
                        break;
                }
            } else if (variant == BF_BIG) {
                switch (langType) {
                    case 0:
                        is = this.getClass().getResourceAsStream("/7s_En_Big.dat");
                        break;
                    case 1:
                        is = this.getClass().getResourceAsStream("/7s_De_Big.dat");
                        break;
                    case 2:
                        is = this.getClass().getResourceAsStream("/7s_Fr_Big.dat");
                        break;
                    case 3:
                        is = this.getClass().getResourceAsStream("/7s_It_Big.dat");
                        break;
                    case 4:
                        is = this.getClass().getResourceAsStream("/7s_Esp_Big.dat");
                        break;
                }
            }
            // DataInputStream reads big-endian 16-bit values, so each glyph id in the file takes
            // two bytes.
            DataInputStream dis = new DataInputStream(is);

            // Scratch buffer shared by every row. A row longer than 900 ids overflows it, and that
            // ends loading through the catch.
            short[] idTemp = new short[900];
            short curId = 0;
            int idIndex = 0;

            // each row is a list of glyph ids terminated by -1
            if (variant == BF_MAIN) {
                for (int i = 0; i < rowCount; i++) {
                    idIndex = 0;
                    curId = 0;
                    // Ids are collected until the -1 terminator. A file that ends early throws
                    // EOFException, which is handled the same way.
                    while ((curId = dis.readShort()) != -1) {
                        idTemp[idIndex++] = curId;
                    }
                    // Copying to an exact-size array lets every drawing loop use rows[id].length
                    // as the glyph count.
                    rowsMain[i] = new short[idIndex];
                    System.arraycopy(idTemp, 0, rowsMain[i], 0, idIndex);
                }
            }
            if (variant == BF_BIG) {
                for (int i = 0; i < rowCount; i++) {
                    idIndex = 0;
                    curId = 0;
                    while ((curId = dis.readShort()) != -1) {
                        idTemp[idIndex++] = curId;
                    }
                    rowsBig[i] = new short[idIndex];
                    System.arraycopy(idTemp, 0, rowsBig[i], 0, idIndex);
                }
            }
            dis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("loading strings error");
            ex.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Draws row 39 with word wrapping at spaces. When the next word does not fit, drawing
     * continues on the next glyph line starting at x 50.
     */
    public void drawCaption(int id, int drawX, int drawY) {
        short rows[][] = null;
        if (variant == BF_MAIN) {
            rows = rowsMain;
        }
        if (variant == BF_BIG) {
            rows = rowsBig;
        }
        for (int i = 0; i < rows[39].length; i++) {
            int curId = rows[39][i];
            try {
                graphics.drawRegion(image, regionX[curId],
                        regionY[curId], glyphWidths[curId], glyphHeight, 0, drawX, drawY, 0);
            } catch (Exception ex) {
                System.out.println("drawRegion   " + ex);
            }
            drawX += (glyphWidths[curId] + 1);
            // Wrapping is only tested right after a space (id 0), so a single word never splits.
            if ((curId == 0) && (!fitsRemaining(39, i + 1, drawX))) {
                drawX = 50;
                drawY += glyphHeight;
            }
        }
    }

    /**
     * Like drawCaption but reads rowsMain directly whatever the variant, and uses the given row,
     * returning to leftX on each wrapped line.
     */
    public void drawRowAt(int id, int drawX, int drawY, int leftX) {
                for (int i = 0; i < rowsMain[id].length; i++) {
                    int curId = rowsMain[id][i];
                    try {
                        graphics.drawRegion(image, regionX[curId],
                                            regionY[curId], glyphWidths[curId], glyphHeight, 0, drawX, drawY, 0);
                    } catch (Exception ex) {
                        System.out.println("drawRegion   " + ex);
                    }
                    drawX += (glyphWidths[curId] + 1);
                    if ((curId == 0) && (!fitsRemaining(id, i + 1, drawX))) {
                        drawX = leftX;
                        drawY += glyphHeight;
                    }
                }
    }

    /**
     * Draws row 17 with wrapping, explicit breaks and tab stops. Returns false as soon as a new
     * line would start below y 265, leaving the rest undrawn, and true when every glyph was
     * placed.
     */
    public boolean drawWrapped(int id, int leftX, int drawY, int rightX, int bottomY, int tabX) {
        short rows[][] = null;
        if (variant == BF_MAIN) {
            rows = rowsMain;
        }
        if (variant == BF_BIG) {
            rows = rowsBig;
        }
        int leftX2 = leftX;
        for (int i = 0; i < rows[17].length; i++) {
            int curId = -1;
            // 300 marks a line break, 301 jumps to the tab position
            if ((curId = rows[17][i]) == 300) {
                leftX2 = leftX;
                drawY += glyphHeight;
                // The test runs after moving down, so the last line drawn may start at y 265
                // exactly.
                if (265 < drawY) {
                    return false;
                }
            } else if (curId == 301) {
                // The tab sets the absolute x to tabX rather than adding to it, so it can also
                // move the pen left.
                leftX2 = tabX;
            } else {
                graphics.drawRegion(image, regionX[curId],
                        regionY[curId], glyphWidths[curId], glyphHeight, 0, leftX2, drawY, 0);
                leftX2 += (glyphWidths[curId] + 1);
                // The same word-fit test as the other wrappers, starting at the glyph after the
                // space.
                if ((curId == 0) && (!fitsRemaining(17, i + 1, leftX2))) {
                    leftX2 = leftX;
                    drawY += glyphHeight;
                    if (265 < drawY) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Draws a row while skipping its first scrollLines lines, counting both explicit 300 breaks
     * and automatic wraps. Returns false when a new line would pass the bottom limit, and true
     * when the row ends first. With scrollLines of 0 or less, drawing starts at the first glyph.
     */
    public boolean drawWrappedFrom(int id, int leftX, int startY, int bottomY, int scrollLines) {
        short rows[][] = null;
        if (variant == BF_MAIN) {
            rows = rowsMain;
        }
        if (variant == BF_BIG) {
            rows = rowsBig;
        }

        int j = 0;
        int curId = -1;
        int drawX = leftX;
        // skip the first scrollLines lines without drawing
        if (scrollLines > 0) {
            // The skip pass repeats the layout arithmetic without drawing, so the lines it counts
            // match the lines the draw pass would produce.
            for (j = 0; j < rows[id].length; j++) {
                if ((curId = rows[id][j]) == 300) {
                    drawX = leftX;
                    // For example, with scrollLines 2 the first break takes it to 1 and the second
                    // to 0. j then points just past that second break, where drawing resumes.
                    if (--scrollLines <= 0)
                    {
                        j++;
                        break;
                    }
                } else if (curId == 301) {
                } else {
                    drawX += (glyphWidths[curId] + 1);
                    if ((curId == 0) && (!fitsRemaining(id, j + 1, drawX)))
                    {
                        drawX = leftX;
                        if (--scrollLines <= 0) {
                            j++;
                            break;
                        }
                    }
                }
            }
        }
        drawX = leftX;
        int drawY = startY;

        // If the row has fewer lines than scrollLines, j already equals the length, nothing is
        // drawn and true is returned.
        for (int i = j; i < rows[id].length; i++) {
            if ((curId = rows[id][i]) == 300) {
                drawX = leftX;
                drawY += glyphHeight;
                // An explicit break stops 10 pixels earlier than an automatic wrap, which is
                // compared against bottomY itself further down.
                if (bottomY - 10 < drawY) {
                    return false;
                }
            } else if (curId == 301) {
                // In this method a tab marker returns the pen to leftX instead of to a separate
                // tab position.
                drawX = leftX;
            } else {
                graphics.drawRegion(image, regionX[curId],
                        regionY[curId], glyphWidths[curId], glyphHeight, 0, drawX, drawY, 0);
                drawX += (glyphWidths[curId] + 1);
                if ((curId == 0) && (!fitsRemaining(id, i + 1, drawX))) {
                    drawX = leftX;
                    drawY += glyphHeight;
                    if (bottomY < drawY) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Decides whether the word starting at startIndex fits on the current line. It adds the
     * advance of each glyph up to the next space or 300 break, then compares the end x with the
     * screen width minus the side image's width and 5 pixels. The ids are taken from this
     * variant's row array.
     */
    private boolean fitsRemaining(int id, int startIndex, int drawX) {
        short rows[][] = null;
        if (variant == BF_MAIN) {
            rows = rowsMain;
        }
        if (variant == BF_BIG) {
            rows = rowsBig;
        }

        // width of the next word, up to a space or line break
        for (int i = startIndex; i < rows[id].length; i++) {
            // A space or line break ends the word, and reaching the end of the row does too. An
            // empty remainder therefore just tests the current x.
            if ((rows[id][i] == 0) || (rows[id][i] == 300)) {
                break;
            }
            drawX += (glyphWidths[rows[id][i]] + 1);
        }
        // For example, on a 240-pixel screen with a 30-pixel side image, the word must end before
        // x 205.
        if (drawX < Display.screenWidth - (Display.sideImage.getWidth() + 5)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Width in pixels of a row laid out on one line, ignoring wrapping: the sum of width + 1 for
     * each id. It includes the trailing one-pixel gap after the last glyph.
     */
    public int measureRow(int id) {
        short rows[][] = null;
        if (variant == BF_MAIN) {
            rows = rowsMain;
        }
        if (variant == BF_BIG) {
            rows = rowsBig;
        }

        int measuredWidth = 0;
        // Summation order does not matter, so walking backwards gives the same total.
        for (int i = rows[id].length - 1; i >= 0; i--) {
            measuredWidth += (glyphWidths[rows[id][i]] + 1);
        }
        return measuredWidth;
    }

    /**
     * Draws a row on one line with no wrapping or marker handling. Errors from drawRegion are
     * printed per glyph and drawing continues.
     */
    public void drawRow(int id, int drawX, int drawY) {
        short rows[][] = null;
        if (variant == BF_MAIN) {
            rows = rowsMain;
        }
        if (variant == BF_BIG) {
            rows = rowsBig;
        }
        for (int i = 0; i < rows[id].length; i++) {
            int curId = rows[id][i];
            try {
                graphics.drawRegion(image, regionX[curId],
                        regionY[curId], glyphWidths[curId], glyphHeight, 0, drawX, drawY, 0);
            } catch (Exception ex) {
                System.out.println("drawRegion   " + ex);
            }
            drawX += (glyphWidths[curId] + 1);
        }
    }

    /**
     * Same as drawRow, except each glyph's y is shifted by nextInt(2) - nextInt(2), which is -1, 0
     * or 1. The text therefore shakes differently on each call.
     */
    public void drawRowJittered(int id, int drawX, int drawY) {
        short rows[][] = null;
        if (variant == BF_MAIN) {
            rows = rowsMain;
        }
        if (variant == BF_BIG) {
            rows = rowsBig;
        }
        for (int i = 0; i < rows[id].length; i++) {
            int curId = rows[id][i];
            try {
                graphics.drawRegion(image, regionX[curId],
                        regionY[curId], glyphWidths[curId], glyphHeight, 0, drawX, drawY + random.nextInt(2) - random.nextInt(2), 0);
            } catch (Exception ex) {
                System.out.println(ex);
            }
            drawX += (glyphWidths[curId] + 1);
        }
    }

    /**
     * Returns the height in pixels that the row would take when wrapped starting at startX. It
     * uses the same break, tab and word-fit rules as the drawing methods. It starts at one glyph
     * height and adds one for each break or wrap, so a row with a single 300 and no wraps measures
     * 34 in the main variant.
     */
    public int measureWrapped(int id, int startX) {
        short rows[][] = null;
        if (variant == BF_MAIN) {
            rows = rowsMain;
        }
        if (variant == BF_BIG) {
            rows = rowsBig;
        }

        int resultX = startX, resultY = glyphHeight;
        for (int i = 0; i < rows[id].length; i++) {
            if (rows[id][i] == 300) {
                resultX = startX;
                resultY += glyphHeight;
            } else if (rows[id][i] == 301) {
                // tab markers take no width
            } else {
                resultX += (glyphWidths[rows[id][i]] + 1);
                // Like the drawing methods, a wrap is considered only after a space.
                if (rows[id][i] == 0) {
                    if (!fitsRemaining(id, i + 1, resultX)) {
                        resultX = startX;
                        resultY += glyphHeight;
                    }
                }
            }
        }
        return resultY;
    }
    /**
     * Glyph id of the separator between minutes and seconds. It follows the ASCII-minus-32 mapping
     * used by drawNumber.
     */
    public final static int TIME_SEP = 26;

    /**
     * Draws a millisecond time as two minute digits, a separator and two second digits, right to
     * left ending near rx. Fixed steps place the digits at rx - 20, rx - 30, the separator at rx -
     * 35, and minutes at rx - 45 and rx - 55, all at y - 5.
     */
    public void drawTime(int time, int rx, int y) {
        // For example, 125000 ms gives 125 seconds, so 2 minutes and 5 seconds, drawn as 02 and
        // 05.
        int seconds = time / 1000;
        int minutes = seconds / 60;
        seconds = seconds % 60;

        // digits are drawn right to left: ss, separator, mm
        int secondsOne = 16 + seconds % 10;
        int secondsTen = seconds / 10;
        // Positions use fixed 10-pixel steps, not glyph widths, so every digit gets the same slot.
        rx -= 10;

        graphics.drawRegion(image, regionX[secondsOne],
                regionY[secondsOne], glyphWidths[secondsOne], glyphHeight, 0, rx - 10, y - 5, 0);

        secondsTen = 16 + secondsTen % 10;
        rx -= 10;

        graphics.drawRegion(image, regionX[secondsTen],
                regionY[secondsTen], glyphWidths[secondsTen], glyphHeight, 0, rx - 10, y - 5, 0);

        rx -= 5;
        graphics.drawRegion(image, regionX[TIME_SEP],
                regionY[TIME_SEP], glyphWidths[TIME_SEP], glyphHeight, 0, rx - 10, y - 5, 0);

        int minutesOne = 16 + minutes % 10;
        // Only the last two minute digits are shown because both parts are taken % 10. For
        // instance, 125 minutes shows as 25.
        int minutesTen = minutes / 10;
        rx -= 10;
        graphics.drawRegion(image, regionX[minutesOne],
                regionY[minutesOne], glyphWidths[minutesOne], glyphHeight, 0, rx - 10, y - 5, 0);

        minutesTen = 16 + minutesTen % 10;
        rx -= 10;

        graphics.drawRegion(image, regionX[minutesTen],
                regionY[minutesTen], glyphWidths[minutesTen], glyphHeight, 0, rx - 10, y - 5, 0);
    }

    /**
     * Draws an integer right-aligned so that its last glyph ends one pixel before rightX. It
     * converts each character to a glyph id by subtracting 32.
     */
    public void drawNumber(int number, int rightX, int drawY) {
        String line = " " + number;

        // glyph ids follow ASCII starting at the space character
        for (int i = line.length() - 1; i > 0; i--) {
            // The leading space added above sits at index 0, and the loop stops before it. Drawing
            // starts from the last digit, so the right edge stays fixed.
            int curId = line.charAt(i) - 32;
            // The pen moves left before drawing, so each glyph's left edge is placed. For '2' in
            // the main variant, width 11, rightX drops by 12.
            rightX -= (glyphWidths[curId] + 1);
            try {
                graphics.drawRegion(image, regionX[curId],
                        regionY[curId], glyphWidths[curId], glyphHeight, 0, rightX, drawY, 0);
            } catch (Exception ex) {
                System.out.println("drawRegion   " + ex);
            }
        }
    }
    // The other files call the methods above by these names.

    public int width(int id) {
        return measureRow(id);
    }

    /**
     * Like width, this returns the unwrapped single-line width, not the wrapped height from
     * fitHeight.
     */
    public int labelWidth(int id) {
        return measureRow(id);
    }

    public void draw(int id, int drawX, int drawY) {
        drawRow(id, drawX, drawY);
    }

    public void drawLabel(int id, int drawX, int drawY) {
        drawRow(id, drawX, drawY);
    }

    /**
     * Unlike draw and drawLabel, headers go through the jittered drawing.
     */
    public void drawHeader(int id, int drawX, int drawY) {
        drawRowJittered(id, drawX, drawY);
    }

    public int fitHeight(int id, int startX) {
        return measureWrapped(id, startX);
    }

    /**
     * drawScrolled and scrollList forward identical arguments to the same method.
     */
    public boolean drawScrolled(int id, int leftX, int startY, int bottomY, int scrollLines) {
        return drawWrappedFrom(id, leftX, startY, bottomY, scrollLines);
    }

    public boolean scrollList(int id, int leftX, int startY, int bottomY, int scrollLines) {
        return drawWrappedFrom(id, leftX, startY, bottomY, scrollLines);
    }

    /**
     * Variant values passed to the constructor. Each one selects its own glyph tables, glyph
     * height, row count and static row array.
     */
    public final static byte BF_MAIN = 1;
    public final static byte BF_BIG = 2;
}
