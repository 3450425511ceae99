/*
 * Abstract EMV kernel that does not extend Device, so it carries no type tag. The caller passes a
 * Handler to initialize. It loads AID, CAPK and terminal parameters and the card and certificate
 * black lists, sets amounts, transaction type and account type, then runs process. Decisions such
 * as candidate choice, ID check, PIN entry, PIN bypass, issuer referral and online result go back
 * through the set methods. Tag values are read into caller arrays by getTagData and getICCTagData,
 * and transaction logs are read by index through getTransLog.
 */
package com.calsadex.sdk.device.emv;

import android.os.Handler;

/**
 * EMV kernel. Results reach the Handler given to initialize(): what = Integer.MAX_VALUE for a
 * process event (arg1 status, arg2 code), what = 0x6FFFFFFF for a card event (arg1).
 */
public abstract class EmvInterface {

    public abstract void initialize(Handler msgHandler);

    public abstract int getTagData(int tagId, byte[] outBuffer);

    public abstract int preprocess(int kernelType);

    public abstract String getVersion();

    public abstract int setTransAmount(long nAmount);

    public abstract int setOtherAmount(long nAmount);

    public abstract int setTransType(byte bTransType);

    public abstract int setAccountTypeSelected(int accountType);

    public abstract int process();

    public abstract int isNeedAdvice();

    public abstract int isNeedSignature();

    public abstract int setForceOnline(int forceOn);

    public abstract int getCardCandidateList(byte[] outBuffer);

    public abstract int setCardCandidateListResult(int index);

    public abstract int setIdCheckResult(int ok);

    /**
     * setOnlinePinEntered, setOfflinePinEntered and setOnlineResult take a byte array plus a
     * separate int bufferLen, rather than relying on the array's own length.
     */
    public abstract int setOnlinePinEntered(int ok, byte[] outBuffer, int bufferLen);

    public abstract int setPinByPassConfirmed(int confirm);

    public abstract int setOnlineResult(int ok, byte[] tlvBuffer, int bufferLen);

    public abstract int clearAidParam();

    public abstract int updateAidParam(int appndFlag, byte[] data);

    public abstract int clearCAPKParam();

    public abstract int updateCAPKParam(int appndFlag, byte[] data);

    public abstract int setTerminalParam(byte[] terminalParam);

    public abstract int setCardType(int cardType);

    public abstract int addCardBlack(byte[] data);

    public abstract int addCertBlack(byte[] data);

    public abstract int clearCardBlack();

    public abstract int clearCertBlack();

    public abstract int processExit();

    public abstract int setIssrefResult(int ok);

    public abstract int setOfflinePinEntered(int ok, byte[] outBuffer, int bufferLen);

    public abstract int getTransLog(int index, byte[] outBuffer);

    public abstract int getICCTagData(int tagId, byte[] outBuffer);

    public abstract int setICCTagData(int tagId, byte[] data);
}
