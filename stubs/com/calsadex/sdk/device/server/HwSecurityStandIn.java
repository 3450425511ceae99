/*
 * Stand-in for the terminal's hardware security manager (IHwSecurityManager, handed out by the system service).
 * Real java.security RSA key pairs kept by label; X.509 certificates (PEM or DER in, kept as DER) kept by type and
 * label; a CSR is a minimal PKCS#10 request (CN only, SHA256withRSA) encoded in DER by hand. Labels are answered
 * as one ASCII string, sorted and joined by ";". tamper() stands for the tamper switch.
 */
package com.calsadex.sdk.device.server;

import com.calsadex.sdk.system.aidl.IHwSecurityManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;

public class HwSecurityStandIn extends IHwSecurityManager.Stub {
    public boolean opened, tampered, defender;
    private final Map<String, KeyPair> keyPairs = new TreeMap<>();
    private final Map<Integer, Map<String, byte[]>> certificates = new TreeMap<>();

    public void tamper() {
        tampered = true;
    }

    @Override
    public int open() {
        opened = true;
        return 0;
    }

    @Override
    public int close() {
        opened = false;
        return 0;
    }

    @Override
    public boolean isTampered() {
        return tampered;
    }

    /** Keeps an X.509 certificate; one that does not decode is refused with IllegalArgumentException. */
    @Override
    public boolean injectRootCertificate(int type, byte[] buf, String path, int format) {
        try {
            byte[] der = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(buf)).getEncoded();
            certificates.computeIfAbsent(type, t -> new TreeMap<>()).put(path, der);
            return true;
        } catch (Exception e) {
            throw new IllegalArgumentException("not an X.509 certificate", e);
        }
    }

    /** The public key certificate of a key pair the module holds (type 2). */
    @Override
    public boolean injectPublicKeyCertificate(byte[] buf, String path, String pkPath, int format) {
        return keyPairs.containsKey(pkPath) && injectRootCertificate(2, buf, path, format);
    }

    /** The certificate in DER (format 1) or PEM (format 0). */
    @Override
    public byte[] getCertificate(int type, String path, int format) {
        byte[] der = certificates.getOrDefault(type, new TreeMap<>()).get(path);
        if (der == null || format == 1) {
            return der;
        }
        String body = Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(der);
        return ("-----BEGIN CERTIFICATE-----\n" + body + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public boolean deleteCertificate(int type, String path) {
        return certificates.getOrDefault(type, new TreeMap<>()).remove(path) != null;
    }

    @Override
    public boolean deleteKeyPair(String path) {
        return keyPairs.remove(path) != null;
    }

    @Override
    public boolean generateKeyPair(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPairs.put(path, generator.generateKeyPair());
            return true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A PKCS#10 request with subject CN=info for the key pair, signed by its private key; null for no key pair. */
    @Override
    public byte[] generateCSR(String path, String info) {
        KeyPair keyPair = keyPairs.get(path);
        if (keyPair == null) {
            return null;
        }
        try {
            byte[] commonName = der(0x30, der(0x06, new byte[] {0x55, 0x04, 0x03}), der(0x0c, info.getBytes(StandardCharsets.UTF_8)));
            byte[] requestInfo = der(0x30, der(0x02, new byte[] {0}), der(0x30, der(0x31, commonName)),
                    keyPair.getPublic().getEncoded(), der(0xa0));
            Signature signer = Signature.getInstance("SHA256withRSA");
            signer.initSign(keyPair.getPrivate());
            signer.update(requestInfo);
            byte[] sha256WithRsa = der(0x30, der(0x06, new byte[] {0x2a, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xf7, 0x0d, 1, 1, 0x0b}),
                    der(0x05));
            return der(0x30, requestInfo, sha256WithRsa, der(0x03, new byte[] {0}, signer.sign()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public byte[] doRSAEncrypt(String path, byte[] data) {
        KeyPair keyPair = keyPairs.get(path);
        return keyPair == null ? null : rsa(Cipher.ENCRYPT_MODE, keyPair.getPublic(), data);
    }

    @Override
    public byte[] doRSADecrypt(String path, byte[] data) {
        KeyPair keyPair = keyPairs.get(path);
        return keyPair == null ? null : rsa(Cipher.DECRYPT_MODE, keyPair.getPrivate(), data);
    }

    @Override
    public byte[] getRandom(int length) {
        if (length <= 0) {
            return null;
        }
        byte[] random = new byte[length];
        new SecureRandom().nextBytes(random);
        return random;
    }

    @Override
    public byte[] queryPrivateKeyLabels() {
        return String.join(";", keyPairs.keySet()).getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public byte[] queryCertLabels(int type) {
        return String.join(";", certificates.getOrDefault(type, new TreeMap<>()).keySet()).getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public int queryPrivateKeyCount() {
        return keyPairs.size();
    }

    @Override
    public int queryCertCount(int type) {
        return certificates.getOrDefault(type, new TreeMap<>()).size();
    }

    /** Clears the tamper state. */
    @Override
    public int clearDefenderStatus() {
        tampered = false;
        return 0;
    }

    @Override
    public int enableDefender(int enable) {
        defender = enable == 1;
        return 0;
    }

    private static byte[] rsa(int mode, java.security.Key key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    /** One DER element: tag, length, then the parts. */
    private static byte[] der(int tag, byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            content.writeBytes(part);
        }
        int length = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 0x80) {
            out.write(length);
        } else {
            int bytes = length < 0x100 ? 1 : length < 0x10000 ? 2 : 3;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) {
                out.write(length >> (8 * i));
            }
        }
        out.writeBytes(content.toByteArray());
        return out.toByteArray();
    }
}
