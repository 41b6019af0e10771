/*
 * Models a store command as a method name plus a parameter object holding an app id, an optional
 * action and a list of product ids. Private constructors mean the static factories are the only
 * way to build either object.
 */
package com.fenvozo.stovesdkcore.iab.tstore;

import java.util.ArrayList;
import java.util.List;

public class CommandRequest {
	public final String method;

	public final Parameter param;

	private CommandRequest(String method, Parameter param) {
		this.method = method;
		this.param = param;
	}

	public static CommandRequest makeRequest(String method, Parameter param) {
		return new CommandRequest(method, param);
	}

	public static class Parameter {
		public final String appid;
		public final String action;
		/**
		 * Filled from the factory's varargs or array. A null array leaves the list empty, and null
		 * elements are kept as they are.
		 */
		public final List<String> product_id = new ArrayList<String>();

		private Parameter(String appid, String action, String... product_id) {
			this.appid = appid;
			this.action = action;
			if(product_id != null) {
				for (String pid : product_id) {
					this.product_id.add(pid);
				}
			}
		}

		private Parameter(String appid, String... product_id) {
			this.appid = appid;
			// With this form the action is always null. For example, makeParam("app", "x", "y")
			// resolves to the varargs overload and gives product_id ["x", "y"] with no action.
			this.action = null;
			if(product_id != null) {
				for (String pid : product_id) {
					this.product_id.add(pid);
				}
			}
		}

		public static Parameter makeParam(String appid, String... product_id) {
			return new Parameter(appid, product_id);
		}

		/**
		 * The third argument is a plain array, not varargs, so a call with three bare strings
		 * never resolves here.
		 */
		public static Parameter makeParam(String appid, String action, String[] product_id) {
			return new Parameter(appid, action, product_id);
		}
	}
}
