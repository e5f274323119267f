// Stand-in for the receipt printer SDK's EscCommand (com.printer.command, not served by any registry here): each add*
// call appends that command's ESC/POS bytes to one buffer, which getCommand() returns (the same Vector every time).
package com.printer.command;

import java.nio.charset.Charset;
import java.util.Vector;

public class EscCommand {

    public enum CHARACTER_SET {
        /**
         * The SDK's CHARACTER_SET lists many more countries; this stub offers only USA, which
         * sends ESC R 0.
         */
        USA(0);

        private final byte value;

        CHARACTER_SET(int value) {
            this.value = (byte) value;
        }
    }

    public enum WIDTH_ZOOM {
        MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8
    }

    public enum HEIGHT_ZOOM {
        MUL_1, MUL_2, MUL_3, MUL_4, MUL_5, MUL_6, MUL_7, MUL_8
    }

    public enum FONT {
        FONTA, FONTB
    }

    private static final Charset TEXT_CHARSET = Charset.forName("GB18030");

    private final Vector<Byte> command = new Vector<>();

    public Vector<Byte> getCommand() {
        return command;
    }

    /** ESC @ */
    public void addInitializePrinter() {
        add(0x1B, 0x40);
    }

    /** DLE EOT 2: the printer answers one offline-status byte (cover open 0x04, paper end 0x20, error 0x40). */
    public void addQueryPrinterStatus() {
        add(0x10, 0x04, 0x02);
    }

    /** ESC R n */
    public void addSelectInternationalCharacterSet(CHARACTER_SET set) {
        add(0x1B, 0x52, set.value);
    }

    /** GS ! n: width multiple in the high nibble, height in the low one. */
    public void addSetCharcterSize(WIDTH_ZOOM width, HEIGHT_ZOOM height) {
        add(0x1D, 0x21, (width.ordinal() << 4) | height.ordinal());
    }

    /** ESC M n */
    public void addSelectCharacterFont(FONT font) {
        add(0x1B, 0x4D, font.ordinal());
    }

    /** ESC 3 n */
    public void addSetLineSpacing(byte n) {
        add(0x1B, 0x33, n);
    }

    /** ESC d n */
    public void addPrintAndFeedLines(byte n) {
        add(0x1B, 0x64, n);
    }

    /** LF */
    public void addPrintAndLineFeed() {
        add(0x0A);
    }

    /** ESC B n t: sound the buzzer n times for t x 50 ms. */
    public void addSound(byte n, byte t) {
        add(0x1B, 0x42, n, t);
    }

    public void addText(String text) {
        for (byte b : text.getBytes(TEXT_CHARSET)) {
            command.add(b);
        }
    }

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }
}
