// Stand-in for the cloud client's amount of quota credit.
package ai.grazie.utils.mpp.money;

import java.math.BigDecimal;

public final class Credit {
  private final BigDecimal amount;

  public Credit(BigDecimal amount) {
    this.amount = amount;
  }

  public BigDecimal getAmount() {
    return amount;
  }

  @Override
  public String toString() {
    return amount.toPlainString();
  }
}
