package com.calsadex.sdk.system.aidl;

interface IHwSecurityManager {
    int open();
    int close();
    boolean isTampered();
    boolean injectRootCertificate(int type, in byte[] buf, String path, int format);
    boolean injectPublicKeyCertificate(in byte[] buf, String path, String pkPath, int format);
    byte[] getCertificate(int type, String path, int format);
    boolean deleteCertificate(int type, String path);
    boolean deleteKeyPair(String path);
    boolean generateKeyPair(String path);
    byte[] generateCSR(String path, String info);
    byte[] doRSAEncrypt(String path, in byte[] data);
    byte[] doRSADecrypt(String path, in byte[] data);
    byte[] getRandom(int length);
    byte[] queryPrivateKeyLabels();
    byte[] queryCertLabels(int type);
    int queryPrivateKeyCount();
    int queryCertCount(int type);
    int clearDefenderStatus();
    int enableDefender(int enable);
}
