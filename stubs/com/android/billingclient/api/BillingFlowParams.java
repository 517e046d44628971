// Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served on Maven
// Central.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Builder() {}

        /**
         * The list is ignored here; the library keeps it for the flow, and its build rejects an
         * empty list.
         */
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams();
        }
    }

    public static final class ProductDetailsParams {
        private final String offerToken;

        private ProductDetailsParams(String offerToken) {
            this.offerToken = offerToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public String getOfferToken() {
            return offerToken;
        }

        public static final class Builder {
            private String offerToken;

            private Builder() {}

            /**
             * The details are ignored here; the library requires them before build.
             */
            public Builder setProductDetails(ProductDetails productDetails) {
                return this;
            }

            public Builder setOfferToken(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            public ProductDetailsParams build() {
                return new ProductDetailsParams(offerToken);
            }
        }
    }
}
