/*
 * Holds a card's answer-to-reset bytes and splits them into the ISO 7816 interface characters,
 * historical bytes and check byte. Parsing runs at most once. It starts from the byte-array
 * constructor or lazily from getCardType, and only when the first byte is 0x3B or 0x3F. parse7816
 * follows the presence bits in T0 and each TDi through checkABCDExist to read every TAi..TDi in
 * order, and a present TA3 feeds parseCardType. The mbATRParsed flag blocks repeat parsing and
 * decides whether toString adds the decoded fields.
 */
package com.calsadex.sdk.device.card;

public class ATR {

    /**
     * Bit flags that parseCardType ORs together, so one card can report several types at once; for
     * example, A plus B gives 17.
     */
    public static final int CARD_TYPE_UNKNOWN = 0;
    public static final int CARD_TYPE_A = 1;
    public static final int CARD_TYPE_B = 1 << 4;
    public static final int CARD_TYPE_C = 1 << 8;

    public byte[] buffer;
    public int nLength;

    public byte  TS;
    public byte  T0;
    public byte  TA1;
    public byte  TB1;
    public byte  TC1;
    public byte  TD1;
    public byte  TA2;
    public byte  TB2;
    public byte  TC2;
    public byte  TD2;
    public byte  TA3;
    public byte  TB3;
    public byte  TC3;
    public byte  TD3;
    public byte  TA4;
    public byte  TB4;
    public byte  TC4;
    public byte  TD4;
    public byte[] THistory;
    public byte  TCK;

    public static int ATR_BUFFER_LENGTH = 64;

    private boolean mbATRParsed;
    private int mCardType;
    private boolean mbHasTCK;

    /**
     * Leaves an empty 64-byte buffer with nLength 0. A caller who fills buffer must also set
     * nLength before calling parseATR, because the check byte and the historical bytes are located
     * from nLength.
     */
    public ATR() {
        mCardType = CARD_TYPE_UNKNOWN;
        mbHasTCK = true;
        buffer = new byte[ATR_BUFFER_LENGTH];
        nLength = 0;
    }

    public ATR(byte[] receivedATR) {
        mCardType = CARD_TYPE_UNKNOWN;
        mbHasTCK = true;
        nLength = receivedATR.length;
        buffer = receivedATR;

        parseATR();
    }

    public void parseATR() {
        if (mbATRParsed) {
            return;
        }
        TS = buffer[0];

        // Any other first byte leaves mbATRParsed false, so getCardType returns CARD_TYPE_UNKNOWN
        // and toString prints only the raw bytes.
        if (TS == 0x3B || TS == 0x3F) {
            parse7816();

            mbATRParsed = true;
        }
    }

    private void parseHistoricalBytes() {

    }

    private void parse7816() {
        T0 = buffer[1];
        // The low nibble of T0 is the historical byte count. For example, T0 = 0x95 means 5
        // historical bytes, and its bit 0x10 means a TA1 follows.
        int nHistoricalCharacter = T0 & 0x0F;
        if (nHistoricalCharacter != 0) {
            THistory = new byte[nHistoricalCharacter];
        }

        int i = 2;
        // Indexes 0..3 flag TA, TB, TC and TD of the current level. i advances past each byte that
        // is read, so the A, B, C, D order below must be kept.
        boolean[] hasTABCD = new boolean[4];
        //check TA TB TC TD exist or not
        checkABCDExist(hasTABCD, T0);
        if (hasTABCD[0]) {
            TA1 = buffer[i++];
            hasTABCD[0] = false;
        }

        if (hasTABCD[1]) {
            TB1 = buffer[i++];
            hasTABCD[1] = false;
        }

        if (hasTABCD[2]) {
            TC1 = buffer[i++];
            hasTABCD[2] = false;
        }

        if (hasTABCD[3]) {
            TD1 = buffer[i++];
            hasTABCD[3] = false;
            checkABCDExist(hasTABCD, TD1);
        }
        else {
            // Without a TD1 the ATR is treated as having no TCK, so the last byte counts as
            // historical data.
            mbHasTCK = false;
        }

        if (hasTABCD[0]) {
            TA2 = buffer[i++];
            hasTABCD[0] = false;
        }

        if (hasTABCD[1]) {
            TB2 = buffer[i++];
            hasTABCD[1] = false;
        }

        if (hasTABCD[2]) {
            TC2 = buffer[i++];
            hasTABCD[2] = false;
        }

        if (hasTABCD[3]) {
            TD2 = buffer[i++];
            hasTABCD[3] = false;
            checkABCDExist(hasTABCD, TD2);
        }

        if (hasTABCD[0]) {
            TA3 = buffer[i++];
            hasTABCD[0] = false;
            // Card type bits are read only from TA3.
            parseCardType();
        }

        if (hasTABCD[1]) {
            TB3 = buffer[i++];
            hasTABCD[1] = false;
        }

        if (hasTABCD[2]) {
            TC3 = buffer[i++];
            hasTABCD[2] = false;
        }

        if (hasTABCD[3]) {
            TD3 = buffer[i++];
            hasTABCD[3] = false;
            checkABCDExist(hasTABCD, TD3);
        }

        if (hasTABCD[0]) {
            TA4 = buffer[i++];
            hasTABCD[0] = false;
        }

        if (hasTABCD[1]) {
            TB4 = buffer[i++];
            hasTABCD[1] = false;
        }

        if (hasTABCD[2]) {
            TC4 = buffer[i++];
            hasTABCD[2] = false;
        }

        if (hasTABCD[3]) {
            TD4 = buffer[i++];
            hasTABCD[3] = false;
        }

        // length is the last index that can hold historical bytes. For example, nLength 12 with a
        // TCK gives 10, so bytes from i through 10 are copied, capped at THistory.length.
        int length = nLength - 1;
        if (mbHasTCK) {
            TCK = buffer[nLength - 1];
            length -= 1;
        }

        if (THistory != null && THistory.length != 0) {
            for (int n = i; n <= length; n++) {
                if ((n - i) < THistory.length) {
                    THistory[n - i] = buffer[n];
                }
            }

            parseHistoricalBytes();
        }
    }

    private void checkABCDExist(boolean[] hasTABCD, byte TD) {
        // Clears every flag first so presence bits from the previous level cannot carry over. For
        // example, TD1 = 0x81 leaves only TD set, so the next level holds just TD2.
        for (int i = 0; i < hasTABCD.length; i++) {
            hasTABCD[i] = false;
        }

        if ((TD & 0x80) == 0x80) {
            hasTABCD[3] = true;//TD exist
        }
        if ((TD & 0x40) == 0x40) {
            hasTABCD[2] = true;//TC exist
        }
        if ((TD & 0x20) == 0x20) {
            hasTABCD[1] = true;//TB exist
        }
        if ((TD & 0x10) == 0x10) {
            hasTABCD[0] = true;//TA exist
        }
    }

    private void parseCardType() {
        // Bits 0x01, 0x02 and 0x04 of TA3 map to types A, B and C; for example, TA3 = 0x03 yields
        // 1 | 16 = 17.
        if ((TA3 & 0x01) == 0x01) {
            mCardType |= CARD_TYPE_A;
        }

        if ((TA3 & 0x02) == 0x02) {
            mCardType |= CARD_TYPE_B;
        }

        if ((TA3 & 0x04) == 0x04) {
            mCardType |= CARD_TYPE_C;
        }
    }

    public void destroy() {
        buffer = null;
    }

    public int getCardType() {
        // Lazy parsing covers the no-argument constructor once buffer and nLength have been
        // filled.
        if (!mbATRParsed) {
            parseATR();
        }

        return mCardType;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("0x");
        // Dumps exactly nLength bytes, so a no-argument instance whose length was never set
        // produces only the 0x prefix.
        for (int i = 0; i < nLength; i++) {
            sb.append(String.format("%02X ", buffer[i]));
        }
        if (!mbATRParsed) {
            return sb.toString();
        }

        sb.append("\n");

        sb.append("parsed ATR:");
        sb.append("TS=" + String.format("0x%02X ", TS));
        sb.append(" T0=" + String.format("0x%02X ", T0));

        sb.append(" cardType=" + mCardType);
        if (THistory != null) {
            sb.append(" History:0x");
            for (int i = 0; i < THistory.length; i++) {
                sb.append(String.format("%02X ", THistory[i]));
            }
        }
        if (mbHasTCK) {
            sb.append(" TCK=" + String.format("0x%02X ", TCK));
        }
        return sb.toString();
    }
}
