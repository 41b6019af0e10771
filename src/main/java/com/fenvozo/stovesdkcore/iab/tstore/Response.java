package com.fenvozo.stovesdkcore.iab.tstore;

import java.util.List;

/**
 * Reply of the T store plug-in to a payment or command request, read with Gson. result.code
 * "0000" means success.
 */
public class Response {

	public Result result;

	public static class Result {
		public String code;
		public String message;
		/** Market transaction id of a payment. */
		public String txid;
		/** Receipt of a payment, sent to the server to confirm the order. */
		public String receipt;
		/** Products of a command reply (purchase history, subscription change). */
		public List<Product> product;
	}

	public static class Product {
		/** Days the subscription still runs; below 1 means it is not in force. */
		public int validity;
		public String startDate;
		public String endDate;
		public Status status;

		public static class Status {
			/** Product state code, e.g. "PH00". */
			public String code;
		}
	}
}
