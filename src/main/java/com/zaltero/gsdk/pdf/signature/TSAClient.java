package com.zaltero.gsdk.pdf.signature;

/**
 * Time-stamp authority server information, kept by {@link Signature#setTSAClient(TSAClient)}.
 */
public class TSAClient {
}
