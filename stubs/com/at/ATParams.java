// Stand-in for com.at.ATParams of the AT Internet (Xiti) tagging SDK, whose other classes (ATTag,
// ATTagOperation, ATDbHelper...) are in the tree: the parameters of one hit, given to ATTag as the
// query string it appends to the hit URL.
package com.at;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ATParams {

	/** Query string keys of a hit. */
	public enum KEY {
		S2("s2"), P("p"), CLIC("clic"), CN("cn"), CMD("cmd"), IDCART("idcart"), MP("mp"), ROIMT("roimt"), ST("st"), NA("na"), HL("hl");

		private final String key;

		KEY(String key) {
			this.key = key;
		}

		@Override
		public String toString() {
			return key;
		}
	}

	/** Click types and the code each one is sent with. */
	public enum clicType {
		action("A"), download("T");

		private final String code;

		clicType(String code) {
			this.code = code;
		}
	}

	// Kept in insertion order, so the query string lists the parameters as they were set.
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		params.put(key, value);
	}

	public void setPage(String page) {
		put(KEY.P.toString(), page);
	}

	public void setLevel2(String level2) {
		put(KEY.S2.toString(), level2);
	}

	public boolean hasLevel2() {
		return params.containsKey(KEY.S2.toString());
	}

	public void setOrderId(String orderId) {
		put(KEY.CMD.toString(), orderId);
	}

	public void setCartId(String cartId) {
		put(KEY.IDCART.toString(), cartId);
	}

	public void setPaymentMethod(String paymentMethod) {
		put(KEY.MP.toString(), paymentMethod);
	}

	public void setOrderPrice(String price) {
		put(KEY.ROIMT.toString(), price);
	}

	public void setStatus(String status) {
		put(KEY.ST.toString(), status);
	}

	public void setNetwork(String network) {
		put(KEY.CN.toString(), network);
	}

	/** The connection a hit leaves by: a hit of the "always offline" mode is always a stored one. */
	public void setNetwork(ATTag.OfflineMode mode, ATReachability.NetworkStatus status) {
		if (mode == ATTag.OfflineMode.OfflineModeAlways || status == ATReachability.NetworkStatus.NotReachable) {
			setNetwork("offline");
		} else if (status == ATReachability.NetworkStatus.ReachableViaWiFi) {
			setNetwork("wifi");
		} else {
			setNetwork("wwan");
		}
	}

	/** A click named name, of the given type; an empty level2 leaves the level 2 unset. */
	public void xt_click(String level2, String name, clicType type) {
		if (level2 != null && level2.length() > 0) {
			setLevel2(level2);
		}
		setPage(name);
		put(KEY.CLIC.toString(), type.code);
	}

	/** Hands the hit to ATTag, which sends or stores it as its offline mode says. */
	public void xt_sendTag() {
		ATTag.tagPage(this);
	}

	/** "&key=value" for each parameter set, values URL-encoded; null values are left out. */
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (param.getValue() != null) {
				buf.append('&').append(param.getKey()).append('=').append(URLEncoder.encode(param.getValue()));
			}
		}
		return buf.toString();
	}
}
