/*
 * Checks the packet wire format with no network. Each test encodes a packet, sometimes edits its
 * bytes, and decodes it back with Packet.decode, passing a null user and store. It covers framing
 * as id, 0x18 and length, picking the reply class by id, and telling an explicit null from a
 * missing field and an unknown tag. It also covers refusing truncated or mistyped data, and the
 * CertId, AuthKeyId, InMsg and HexCodec helpers.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class PacketCodecTest
{
  @Test
  public void aRequestIsFramedAndDecodedBackByItsId() throws Exception
  {
    SignupRequest request = new SignupRequest();
    request.instanceName.setString("en-US");
    request.publicKey.set(new byte[] {1, 2, 3});
    request.clientType.set((byte) 1);
    request.deviceId.setString("token");

    byte[] wire = request.encode();
    // [varint id 10][0x18][varint length][fields]
    assertEquals(10, wire[0]);
    assertEquals(0x18, wire[1]);
    // wire[2] equals the remaining length only while the fields stay under 128 bytes, so that the
    // varint takes one byte.
    assertEquals(wire.length - 3, wire[2]);

    SignupRequest back = (SignupRequest) Packet.decode(null, null, wire);
    assertEquals("en-US", back.instanceName.get());
    assertArrayEquals(new byte[] {1, 2, 3}, back.publicKey.get());
    assertEquals(Byte.valueOf((byte) 1), back.clientType.get());
    assertEquals("token", back.deviceId.get());
    // The email field was never set, so it is not present after decoding.
    assertFalse(back.email.isPresent());
  }

  @Test
  public void repliesAreChosenByIdIncludingTheDeliveryReportAck() throws Exception
  {
    SignupAppConfirmResponse confirm = new SignupAppConfirmResponse();
    confirm.errorMessage.setString("OK");
    // The same layout as (2L << 58) | (10L << 23) with a zero low part, which prints as 2-10-0.
    confirm.subid.set(((2L << 35) | 10L) << 23);
    confirm.certificate.set(new byte[] {9});
    SignupAppConfirmResponse got = (SignupAppConfirmResponse) Packet.decode(null, null, confirm.encode());
    assertEquals("2-10-0", got.getCertId().toString());

    CounterRecord ack = new CounterRecord();
    ack.fromId.set(5L);
    ack.toId.set(6L);
    ack.messageId.set(7L);
    CounterRecord ackBack = (CounterRecord) Packet.decode(null, null, ack.encode());
    assertEquals(Long.valueOf(7L), ackBack.messageId.get());

    VerifyResponse redirect = new VerifyResponse();
    redirect.host.setString("s3.m2.service.example");
    VerifyResponse redirectBack = (VerifyResponse) Packet.decode(null, null, redirect.encode());
    assertEquals("s3.m2.service.example", redirectBack.host.get());

    // An unknown id, 99, decodes to null rather than throwing.
    assertNull(Packet.decode(null, null, new byte[] {99, 0x18, 0}));
  }

  @Test
  public void explicitNullsUnknownTagsAndMissingFieldsAreToldApart() throws Exception
  {
    SignupAppResponse reply = new SignupAppResponse();
    reply.errorMessage.setString(null);
    byte[] wire = reply.encode();
    // An unknown tag 9 of type 20 (a string "x") appended inside the record is skipped.
    byte[] longer = Arrays.copyOf(wire, wire.length + 4);
    // The length at index 2 grows by the four appended bytes so that the parser reads them inside
    // the record.
    longer[2] += 4;
    // Tag 9, type 20, a length of 1, then the character x.
    System.arraycopy(new byte[] {9, 20, 1, 'x'}, 0, longer, wire.length, 4);

    SignupAppResponse back = SignupAppResponse.parse(longer);
    // An explicit null reads as set with a null value; a field never written is unset, and its get
    // throws.
    assertTrue(back.errorMessage.isSet());
    assertNull(back.errorMessage.get());
    assertFalse(back.requestCookie.isSet());
    try {
      back.requestCookie.get();
      fail("a missing field must not read as a value");
    }
    catch (MissingFieldException expected) {
    }
  }

  @Test
  public void truncatedOrBadlyTypedDataIsRefused()
  {
    SignupCancelRequest request = new SignupCancelRequest();
    request.challengeCode.setString("123456");
    byte[] wire = request.encode();
    try {
      // Two bytes short, so the length byte claims more data than there is.
      Packet.decode(null, null, Arrays.copyOf(wire, wire.length - 2));
      fail("truncated data must not parse");
    }
    catch (PacketParseException expected) {
    }
    // The string's type 20 changed to a byte's type 8.
    wire[4] = 8;
    try {
      Packet.decode(null, null, wire);
      fail("a string tag carrying a byte must not parse");
    }
    catch (PacketParseException expected) {
    }
  }

  @Test
  public void idsParsePrintAndConvertAsTheirCallersUseThem()
  {
    // Fields at bit 58, bit 23 and bit 0 print as decimals joined by dashes.
    CertId id = new CertId((2L << 58) | (10L << 23) | 5);
    assertEquals("2-10-5", id.toString());
    // The sub-only id drops the low part, 5, and prints as 2-10.
    AuthKeyId subOnly = id.getSubOnlyId();
    assertEquals("2-10", subOnly.toString());
    // The id string round-trips through both fromString and the constructor.
    assertEquals(subOnly, AuthKeyId.fromString(subOnly.toIdString()));
    assertEquals(subOnly, new AuthKeyId(subOnly.toIdString()));
    // An empty string gives null, not an id.
    assertNull(AuthKeyId.fromString(""));
    // The shard is the XOR of the 5-bit groups of the sub-only id: 10 ^ (2 << 35 >>> 35) = 8.
    assertEquals("s8.m2.service.example", id.getHost());
    // The part above bit 40, 5, and the low part, 7, print joined by a dash.
    assertEquals("5-7", InMsg.of((5L << 40) | 7).asString());
    try {
      new CertId(-1);
      fail("a negative id must be refused");
    }
    catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void hexCodecConvertsAsItsCallersUseIt()
  {
    byte[] bytes = {0, (byte) 0xab, 0x10};
    assertEquals("00ab10", HexCodec.toHex(bytes));
    // Upper-case digits decode; an invalid digit or an odd length gives null.
    assertArrayEquals(bytes, HexCodec.decodeToBytes("00AB10"));
    assertNull(HexCodec.decodeToBytes("0g"));
    assertNull(HexCodec.decodeToBytes("abc"));
    assertEquals("é", HexCodec.toText(HexCodec.utf8Bytes("é")));
    try {
      // Asks for indices 2 and 3 of a 3-byte array; copyRange below pads the missing byte with 0
      // instead.
      HexCodec.subArray(bytes, 2, 2);
      fail("a range past the end must throw, not pad");
    }
    catch (ArrayIndexOutOfBoundsException expected) {
    }
    assertArrayEquals(new byte[] {0x10, 0}, HexCodec.copyRange(bytes, 2, 2));
  }
}
