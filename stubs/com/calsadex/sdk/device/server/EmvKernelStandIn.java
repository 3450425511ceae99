/*
 * Stand-in for the terminal's EMV kernel (IEmvKernel binder, DeviceManagerService.EMV_KERNEL). An EMV kernel is a
 * product of its own; this one is plain: it keeps AIDs (tag 9F06 of each AID record), terminal parameters (TLV),
 * amounts (9F02/9F03, 6-byte BCD), transaction type (9C) and account type (5F57), reads the tags of the card the test
 * presents, and runs process() to a result told through the kernel listener: the card's AID must match a loaded AID;
 * an amount above the floor limit (9F1B) asks for online (STATUS_ONLINE), else it ends approved offline.
 * setOnlineResult ends it: approved when the host answered with response code (8A) "00". CAPKs, black lists, forced
 * online, the choice among candidate applications (the first is taken) and the cardholder's answers are not acted on.
 */
package com.calsadex.sdk.device.server;

import android.os.RemoteException;

import com.calsadex.sdk.device.aidl.IEmvKernel;
import com.calsadex.sdk.device.aidl.IEmvKernelListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EmvKernelStandIn extends IEmvKernel.Stub {
    public static final int STATUS_ONLINE = 1, STATUS_END = 2;
    public static final int APPROVED = 0, DECLINED = 1;
    public static final int ERR_NO_CARD = -2, ERR_NO_APP = -3, ERR_STATE = -4, ERR_NO_TAG = -5, ERR_ARGUMENT = -6;
    public static final int CARD_IN = 1;

    private final List<byte[]> aids = new ArrayList<>(), log = new ArrayList<>();
    private final Map<Integer, byte[]> tags = new LinkedHashMap<>();
    private Map<Integer, byte[]> terminal = new HashMap<>(), card;
    private IEmvKernelListener listener;
    private boolean online, hostAnswered = true;

    /** The card the test presents (its tags, e.g. 4F AID, 5A PAN, 8E CVM list). */
    public void presentCard(Map<Integer, byte[]> cardTags) throws RemoteException {
        card = new HashMap<>(cardTags);
        if (listener != null) {
            listener.emvCardEventCallback(CARD_IN);
        }
    }

    static Map<Integer, byte[]> parse(byte[] tlv, int len) {
        Map<Integer, byte[]> out = new LinkedHashMap<>();
        int i = 0;
        while (i < len) {
            int tag = tlv[i++] & 0xFF;
            if ((tag & 0x1F) == 0x1F) {
                do {
                    tag = tag << 8 | tlv[i] & 0xFF;
                } while ((tlv[i++] & 0x80) != 0);
            }
            int length = tlv[i++] & 0xFF;
            if (length > 0x80) {
                int n = length & 0x7F;
                for (length = 0; n-- > 0; ) {
                    length = length << 8 | tlv[i++] & 0xFF;
                }
            }
            out.put(tag, Arrays.copyOfRange(tlv, i, i + length));
            i += length;
        }
        return out;
    }

    private static byte[] bcd(long amount) {
        byte[] out = new byte[6];
        String digits = String.format("%012d", amount);
        for (int i = 0; i < 6; i++) {
            out[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    private static int copy(byte[] value, byte[] out) {
        if (value == null) {
            return ERR_NO_TAG;
        }
        if (out == null || out.length < value.length) {
            return ERR_ARGUMENT;
        }
        System.arraycopy(value, 0, out, 0, value.length);
        return value.length;
    }

    private List<byte[]> candidates() {
        List<byte[]> out = new ArrayList<>();
        byte[] cardAid = card == null ? null : card.get(0x4F);
        for (byte[] aid : aids) {
            if (cardAid != null && cardAid.length >= aid.length && Arrays.equals(aid, Arrays.copyOf(cardAid, aid.length))) {
                out.add(aid);
            }
        }
        return out;
    }

    private void end(int code) throws RemoteException {
        online = false;
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        for (int tag : new int[] {0x9F02, 0x9C, 0x8A}) {
            byte[] value = tags.get(tag);
            if (value != null) {
                record.write(tag > 0xFF ? tag >> 8 : tag);
                if (tag > 0xFF) {
                    record.write(tag);
                }
                record.write(value.length);
                record.write(value, 0, value.length);
            }
        }
        record.write(0xDF);
        record.write(0x01);
        record.write(1);
        record.write(code);
        log.add(record.toByteArray());
        listener.emvCallback(STATUS_END, code);
    }

    @Override
    public void initialize(IEmvKernelListener l) {
        listener = l;
    }

    @Override
    public int getTagData(int tagId, byte[] outBuffer) {
        byte[] value = tags.get(tagId);
        if (value == null && card != null) {
            value = card.get(tagId);
        }
        return copy(value != null ? value : terminal.get(tagId), outBuffer);
    }

    @Override
    public int preprocess(int kernelType) {
        online = false;
        tags.remove(0x8A);
        tags.remove(0x99);
        return 0;
    }

    @Override
    public String getVersion() {
        return "EMV stand-in 1.0";
    }

    @Override
    public int setTransAmount(long amount) {
        tags.put(0x9F02, bcd(amount));
        return 0;
    }

    @Override
    public int setOtherAmount(long amount) {
        tags.put(0x9F03, bcd(amount));
        return 0;
    }

    @Override
    public int setTransType(byte transType) {
        tags.put(0x9C, new byte[] {transType});
        return 0;
    }

    @Override
    public int setAccountTypeSelected(int accountType) {
        tags.put(0x5F57, new byte[] {(byte) accountType});
        return 0;
    }

    @Override
    public int process() throws RemoteException {
        if (listener == null) {
            return ERR_STATE;
        }
        List<byte[]> matching = candidates();
        if (card == null) {
            listener.emvCallback(STATUS_END, ERR_NO_CARD);
        } else if (matching.isEmpty()) {
            listener.emvCallback(STATUS_END, ERR_NO_APP);
        } else {
            tags.put(0x9F06, matching.get(0));
            byte[] amount = tags.getOrDefault(0x9F02, new byte[6]);
            long value = Long.parseLong(String.format("%02x%02x%02x%02x%02x%02x", amount[0], amount[1], amount[2],
                    amount[3], amount[4], amount[5]));
            byte[] floor = terminal.getOrDefault(0x9F1B, new byte[4]);
            long floorLimit = (floor[0] & 0xFFL) << 24 | (floor[1] & 0xFF) << 16 | (floor[2] & 0xFF) << 8 | floor[3] & 0xFF;
            if (value > floorLimit) {
                online = true;
                listener.emvCallback(STATUS_ONLINE, 0);
            } else {
                end(APPROVED);
            }
        }
        return 0;
    }

    @Override
    public int isNeedAdvice() {
        return hostAnswered ? 0 : 1;
    }

    @Override
    public int isNeedSignature() {
        byte[] cvm = card == null ? null : card.get(0x8E);
        return cvm != null && cvm.length >= 10 && (cvm[8] & 0x3F) == 0x1E ? 1 : 0;
    }

    @Override
    public int setForceOnline(int forceOnline) {
        return 0;
    }

    @Override
    public int getCardCandidateList(byte[] outBuffer) {
        ByteArrayOutputStream list = new ByteArrayOutputStream();
        for (byte[] aid : candidates()) {
            list.write(aid.length);
            list.write(aid, 0, aid.length);
        }
        return list.size() == 0 ? ERR_NO_APP : copy(list.toByteArray(), outBuffer);
    }

    @Override
    public int setCardCandidateListResult(int index) {
        return 0;
    }

    @Override
    public int setIdCheckResult(int ok) {
        return 0;
    }

    @Override
    public int setOnlinePinEntered(int ok, byte[] pinBlock, int len) {
        if (ok != 0 && pinBlock != null) {
            tags.put(0x99, Arrays.copyOf(pinBlock, len));
        }
        return 0;
    }

    @Override
    public int setPinByPassConfirmed(int confirm) {
        return 0;
    }

    @Override
    public int setOnlineResult(int ok, byte[] tlvBuffer, int len) throws RemoteException {
        if (!online) {
            return ERR_STATE;
        }
        hostAnswered = ok != 0;
        tags.remove(0x8A);
        if (tlvBuffer != null) {
            tags.putAll(parse(tlvBuffer, len));
        }
        end(ok != 0 && Arrays.equals(tags.get(0x8A), "00".getBytes()) ? APPROVED : DECLINED);
        return 0;
    }

    @Override
    public int clearAidParam() {
        aids.clear();
        return 0;
    }

    @Override
    public int updateAidParam(int appendFlag, byte[] data) {
        byte[] aid = data == null ? null : parse(data, data.length).get(0x9F06);
        if (aid == null) {
            return ERR_ARGUMENT;
        }
        if (appendFlag == 0) {
            aids.clear();
        }
        aids.add(aid);
        return 0;
    }

    @Override
    public int clearCAPKParam() {
        return 0;
    }

    @Override
    public int updateCAPKParam(int appendFlag, byte[] data) {
        return 0;
    }

    @Override
    public int setTerminalParam(byte[] param) {
        terminal = parse(param, param.length);
        return 0;
    }

    @Override
    public int setCardType(int cardType) {
        return 0;
    }

    @Override
    public int addCardBlack(byte[] data) {
        return 0;
    }

    @Override
    public int addCertBlack(byte[] data) {
        return 0;
    }

    @Override
    public int clearCardBlack() {
        return 0;
    }

    @Override
    public int clearCertBlack() {
        return 0;
    }

    @Override
    public int processExit() {
        online = false;
        return 0;
    }

    @Override
    public int setIssrefResult(int ok) {
        return 0;
    }

    @Override
    public int setOfflinePinEntered(int ok, byte[] pinBlock, int len) {
        return 0;
    }

    @Override
    public int getTransLog(int index, byte[] outBuffer, int len) {
        if (index < 0 || index >= log.size()) {
            return ERR_ARGUMENT;
        }
        return len < log.get(index).length ? ERR_ARGUMENT : copy(log.get(index), outBuffer);
    }

    @Override
    public int getICCTagData(int tagId, byte[] outBuffer) {
        return card == null ? ERR_NO_CARD : copy(card.get(tagId), outBuffer);
    }

    @Override
    public int setICCTagData(int tagId, byte[] data) {
        if (card == null) {
            return ERR_NO_CARD;
        }
        card.put(tagId, data);
        return 0;
    }
}
