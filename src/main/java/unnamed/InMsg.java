/*
 * Wraps a non-negative message id and splits it into a 23-bit high part (bits 40-62) and a 40-bit
 * low part (bits 0-39) for display and equality.
 */
package unnamed;

public class InMsg {

  public final long raw;

  public static InMsg of(long msgId) {
    return new InMsg(msgId);
  }

  private InMsg(long msgId) {

    if (msgId < 0) {
      throw new IllegalArgumentException("MsgId.raw can't be negative");
    }

    this.raw = msgId;

  }

  public int getHigh()
  {
    // E.g. raw = (5L << 40) | 7 gives high 5 and low 7, shown as "5-7".
    return (0x7fffff & (int) (raw >>> 40));
  }

  public long getLow()
  {
    return raw & 0xffffffffffL;
  }

  @Override
  public String toString()
  {
    return (getHigh() + "-" + getLow());
  }

  public String asString() {
    return getHigh() + "-" + getLow();
  }

  @Override
  public int hashCode() {
    // Keeps only the low 32 bits; equal raw values still hash alike.
    return (int) raw;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }

    if (!(o instanceof InMsg)) {
      return false;
    }

    return ((InMsg) o).raw == this.raw;
  }
}
