package com.beltevan;

/** The coin bank outside India: the same packs, priced in dollars. */
public class CoinBankNotIndia extends CoinBank {

	public CoinBankNotIndia() {
		packPrices = new String[] { "$0.99", "$1.99", "$2.99", "$4.99", "$9.99" };
	}
}
