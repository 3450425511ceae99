package com.calsadex.sdk.device.aidl;

import com.calsadex.sdk.device.aidl.IEmvKernelListener;

interface IEmvKernel {
    void initialize(IEmvKernelListener listener);
    int getTagData(int tagId, out byte[] outBuffer);
    int preprocess(int kernelType);
    String getVersion();
    int setTransAmount(long amount);
    int setOtherAmount(long amount);
    int setTransType(byte transType);
    int setAccountTypeSelected(int accountType);
    int process();
    int isNeedAdvice();
    int isNeedSignature();
    int setForceOnline(int forceOnline);
    int getCardCandidateList(out byte[] outBuffer);
    int setCardCandidateListResult(int index);
    int setIdCheckResult(int ok);
    int setOnlinePinEntered(int ok, in byte[] pinBlock, int len);
    int setPinByPassConfirmed(int confirm);
    int setOnlineResult(int ok, in byte[] tlvBuffer, int len);
    int clearAidParam();
    int updateAidParam(int appendFlag, in byte[] data);
    int clearCAPKParam();
    int updateCAPKParam(int appendFlag, in byte[] data);
    int setTerminalParam(in byte[] param);
    int setCardType(int cardType);
    int addCardBlack(in byte[] data);
    int addCertBlack(in byte[] data);
    int clearCardBlack();
    int clearCertBlack();
    int processExit();
    int setIssrefResult(int ok);
    int setOfflinePinEntered(int ok, in byte[] pinBlock, int len);
    int getTransLog(int index, out byte[] outBuffer, int len);
    int getICCTagData(int tagId, out byte[] outBuffer);
    int setICCTagData(int tagId, in byte[] data);
}
