/*
 * Plain data holder for a coupon, marked @Keep so shrinking tools leave it intact, whose code is
 * stored and returned in lower case and whose end time is derived from start time plus validity.
 */
package com.obnonex.www.obnonex.data;

import androidx.annotation.Keep;

@Keep
public class CouponEntity {
    private String couponCode;
    private String description;

    private Long validity;
    private Long startTimestamp;

    public String getCouponCode() {
        return couponCode.toLowerCase();
    }

    public String getDescription() {
        return description;
    }

    public Long getEndTimestamp() {
        // For example, start 1,000 and validity 500 give an end of 1,500; either value missing
        // yields null rather than a partial result.
        if (startTimestamp == null || validity == null) {
            return null;
        }

        return startTimestamp + validity;
    }

    public Long getStartTimestamp() {
        return startTimestamp;
    }

    public Long getValidity() {
        return validity;
    }

    /**
     * Lower-casing on set and again on get keeps the code lower case, e.g. "SAVE10" becomes
     * "save10"; the argument must not be null.
     */
    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode.toLowerCase();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStartTimestamp(Long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setValidity(Long validity) {
        this.validity = validity;
    }
}
