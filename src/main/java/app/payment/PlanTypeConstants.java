/*
 * The same codes as PlanType: 1 for subscriptions and 2 for one-time plans.
 */
package app.payment;

public abstract class PlanTypeConstants {
    public static int subscriptionType = 1;
    public static int oneTimeType = 2;
}
