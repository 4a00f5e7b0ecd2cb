/*
 * Runs the message crypto against a ConfigStore that keeps certificates in a map by CertId.
 * Certificates are written by hand with ByteWriter, key pairs come from
 * CertificateBuilder.generate, and alert packets come from StandInServer.alertPacket. The tests
 * cover Ed25519 signatures checked by the JDK's own verifier, certificate parse and re-encode, an
 * alert's decryption and signature checks, the same alert wrapped in a server section, and a
 * signed delivery report. CertificateHasher.init runs once before all tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Certificate.CertificateBuilder;

public class MessageCryptoTest
{
  static final UserProfileId USER = new UserProfileId(0);
  /**
   * The two ids differ only in 77 against 78 before the shift, so they are separate keys in the
   * map.
   */
  static final CertId SENDER = new CertId(((1L << 35) | 77L) << 23);
  static final CertId US = new CertId(((1L << 35) | 78L) << 23);

  /** The certificates a ConfigStore hands out, by CertId. */
  final Map<CertId, byte[]> certs = new HashMap<>();
  /**
   * Only putKeyed and getKeyed keep data; string reads give null and string writes are dropped.
   */
  final ConfigStore store = new ConfigStore() {
    public String getString(UserProfileId userid, String key) { return null; }
    public void putKeyed(UserProfileId userid, CertId id, byte[] value, String key) { certs.put(id, value); }
    public void putString(UserProfileId userid, String key, String value) { }
    public byte[] getKeyed(UserProfileId userid, CertId id) { return certs.get(id); }
    public void remove(UserProfileId user, String key) { }
    public void erase(UserProfileId user, String key) { }
  };

  @BeforeClass
  public static void providerAsTheAppSetsIt()
  {
    CertificateHasher.init(null);
  }

  /** A serialized public certificate: type 4, key, id, expiry, extra data and a 64-byte checksum. */
  static byte[] certificate(byte[] publicKey, CertId id, byte[] extra)
  {
    ByteWriter w = new ByteWriter();
    w.writeVarInt(4);
    w.write(publicKey);
    w.writeLong(id.raw);
    w.writeLong(0L);
    // The extra data is length-prefixed, so an empty array writes only a varint 0.
    w.writeVarInt(extra.length);
    w.write(extra);
    w.write(new byte[64]);
    return w.copyBytes();
  }

  static byte[] record(String name, String telNo, byte[] logo)
  {
    // Encoded as the certificate's extra data; ClientCertificate later reads caption, telNo and
    // logo back from it.
    CertRecord r = new CertRecord();
    r.name.setString(name);
    r.telNo.setString(telNo);
    r.certificate.set(logo);
    return r.encode();
  }

  @Test
  public void ownKeySignsTheCookieSoThatAStandardEd25519VerifierAcceptsIt() throws Exception
  {
    CertificateBuilder key = CertificateBuilder.generate();
    // Rebuilding from the raw private key must give the same 32-byte public key, so the private
    // key alone restores the pair.
    CertificateBuilder reloaded = CertificateBuilder.fromRawPrivate(key.getRawPrivate());
    assertArrayEquals(key.getPublicKey(), reloaded.getPublicKey());
    assertEquals(32, reloaded.getPublicKey().length);

    byte[] cookie = "welcome cookie".getBytes("UTF-8");
    byte[] signature = new byte[64];
    // sign writes the signature at the given offset and returns how many bytes it wrote, 64.
    assertEquals(64, reloaded.sign(cookie, 0, cookie.length, signature, 0));

    // The fixed prefix followed by the 32-byte key gives the X.509 encoding that
    // X509EncodedKeySpec accepts, so a standard verifier can check our signature.
    byte[] x509 = HexCodec.concat(HexCodec.decodeToBytes("302a300506032b6570032100"), key.getPublicKey());
    Signature verifier = Signature.getInstance("Ed25519");
    verifier.initVerify(KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(x509)));
    verifier.update(cookie);
    assertTrue(verifier.verify(signature));

    // Flipping one bit of the signed data must make the same signature fail.
    cookie[0] ^= 1;
    verifier.update(cookie);
    assertFalse(verifier.verify(signature));
  }

  @Test
  public void aCertificateParsesSerialisesAndKeepsOurPrivateKey() throws Exception
  {
    CertificateBuilder ours = CertificateBuilder.generate();
    byte[] issued = certificate(ours.getPublicKey(), US, record("Bank", "+15550100", new byte[] {7, 7}));

    CertificateBuilder parsed = new CertificateBuilder(issued);
    assertEquals(US.raw, parsed.getId());
    // Encoding gives back the exact parsed bytes, and the built certificate's hash equals SHA-512
    // over those bytes.
    assertArrayEquals(issued, parsed.encode());
    assertArrayEquals(MessageDigest.getInstance("SHA-512").digest(issued), CertificateHasher.hash(parsed.build()));

    // After setPrivateKey the encoding carries the private key, so a builder parsed from it can
    // sign, and one parsed from the key-less bytes verifies.
    parsed.setPrivateKey(ours.getRawPrivate());
    CertificateBuilder withKey = new CertificateBuilder(parsed.encode());
    byte[] data = {1, 2, 3};
    byte[] signature = new byte[64];
    withKey.sign(data, 0, 3, signature, 0);
    assertTrue(new CertificateBuilder(issued).verify(data, 0, 3, signature, 0));

    ClientCertificate client = new ClientCertificate(issued, US);
    assertEquals("Bank", client.caption);
    assertEquals("+15550100", client.telNo);
    assertArrayEquals(new byte[] {7, 7}, client.logo);

    try {
      // One byte short must throw EncodingException rather than parse.
      new CertificateBuilder(HexCodec.copyPrefix(issued, issued.length - 1));
      throw new AssertionError("a short certificate must not parse");
    }
    catch (EncodingException expected) {
    }
  }

  @Test
  public void anAlertDecryptsAndVerifiesAndItsDeliveryReportIsSignedAndChecked() throws Exception
  {
    CertificateBuilder sender = CertificateBuilder.generate();
    CertificateBuilder ours = CertificateBuilder.generate();
    // The sender's certificate has no private key and ours has one; decoding the alert reads both
    // from the store.
    store.putKeyed(USER, SENDER, certificate(sender.getPublicKey(), SENDER, new byte[0]), null);
    CertificateBuilder ourCert = new CertificateBuilder(certificate(ours.getPublicKey(), US, new byte[0]));
    ourCert.setPrivateKey(ours.getRawPrivate());
    store.putKeyed(USER, US, ourCert.encode(), null);

    byte[] wire = StandInServer.alertPacket(sender, ours, SENDER, US, 42L, new byte[] {5, 4, 3, 2, 1, 0, 9, 8}, new byte[0], "Payment of 10.00 approved".getBytes("UTF-8"));
    MessagePacket message = (MessagePacket) Packet.decode(USER, store, wire);
    assertTrue(message.isFullyLoaded());
    assertEquals("Payment of 10.00 approved", new String(message.getBody(), "UTF-8"));
    assertEquals(SENDER, message.getFromId());
    assertEquals(42L, message.getMsgId().raw);

    // The last byte of the signed message id: 64 signature, 32 body, 1 + 8 salt and 1 header size.
    wire[wire.length - 107] ^= 1;
    MessagePacket forged = new MessagePacket(USER, store, wire);
    // The flip turns the id 42 into 43 while the signature still covers 42, so the message does
    // not load.
    assertEquals(43L, forged.getMsgId().raw);
    assertFalse(forged.isFullyLoaded());
    // With no store there is no certificate to check against, and load returns false.
    assertFalse(new MessagePacket(USER, null, wire).load(USER, null));
    try {
      forged.parseBody();
      throw new AssertionError("a body that fails its signature must not parse");
    }
    catch (RuntimeException expected) {
    }

    // An outer section of the server id alone (size 8), with the outer signature at the end.
    wire[wire.length - 107] ^= 1;
    // Skips the packet's first four varints and keeps the rest as the section's payload.
    ByteReader in = new ByteReader(wire);
    for (int i = 0; i < 4; i++) {
      in.readVarInt();
    }
    ByteWriter section = new ByteWriter();
    section.writeVarInt(8);
    section.writeLong(US.raw);
    section.write(in.readBytes(in.available()));
    section.write(new byte[64]);
    ByteWriter outer = new ByteWriter();
    // Framed like any packet: 64 in the id slot, then 0x18 and the section's length.
    outer.writeVarInt(64);
    outer.writeVarInt(0x18);
    outer.writeVarInt(section.size());
    outer.write(section.copyBytes());
    MessagePacket viaServer = new MessagePacket(USER, store, outer.copyBytes());
    // The server id is read from the section's first 8 bytes.
    assertEquals(US, viaServer.srvId);
    assertEquals("Payment of 10.00 approved", new String(viaServer.getBody(), "UTF-8"));

    // The body keys are standard PBKDF2-HMAC-SHA1 (RFC 6070's 25-byte case).
    assertEquals("3d2eec4fe41c849b80c8d83662c0e44a8b291a964cf2f07038", HexCodec.toHex(HexCodec.pbkdf2(
        "passwordPASSWORDpassword".getBytes("UTF-8"), "saltSALTsaltSALTsaltSALTsaltSALTsalt".getBytes("UTF-8"), 4096, 25)));

    // Built with ourCert, which holds the private key; the decoded report is complete, and
    // flipping its last byte below makes it incomplete.
    DeliveryReport report = new DeliveryReport(ourCert, message, 2, new byte[] {1});
    byte[] reportWire = report.encode();
    DeliveryReport parsed = (DeliveryReport) Packet.decode(USER, store, reportWire);
    assertTrue(parsed.isComplete());
    // The report keeps the alert's direction: from is the sender and to is us, although we sign
    // it.
    assertEquals(SENDER, parsed.getFromId());
    assertEquals(US, parsed.getToId());
    assertNotNull(parsed.getMsgId());

    reportWire[reportWire.length - 1] ^= 1;
    assertFalse(DeliveryReport.fromBytes(USER, store, reportWire).isComplete());
  }
}
