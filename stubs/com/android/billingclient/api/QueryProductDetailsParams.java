package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play billing's product query parameters; builders are the objects themselves. */
public class QueryProductDetailsParams {
    List<Product> productList;

    public static QueryProductDetailsParams newBuilder() {
        return new QueryProductDetailsParams();
    }

    public QueryProductDetailsParams setProductList(List<Product> list) {
        productList = list;
        return this;
    }

    public QueryProductDetailsParams build() {
        return this;
    }

    public static class Product {
        String productId;

        public static Product newBuilder() {
            return new Product();
        }

        public Product setProductId(String id) {
            productId = id;
            return this;
        }

        /**
         * The type is ignored, so queries match on id alone, while Play queries one product type.
         */
        public Product setProductType(String type) {
            return this;
        }

        public Product build() {
            return this;
        }
    }
}
