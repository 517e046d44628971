/*
 * Numeric plan-type codes: 1 marks a subscription and 2 a one-time purchase.
 */
package app.payment;

public abstract class PlanType {
    public static int subscriptionType = 1;
    public static int oneTimeType = 2;
}
