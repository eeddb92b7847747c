package com.beltevan;

public class CoinBankNotIndia extends CoinBank {
}
