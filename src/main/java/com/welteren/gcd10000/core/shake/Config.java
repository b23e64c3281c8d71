/*
 * Maps numeric device type codes to model name strings. The table is filled once in the
 * constructor, and getInstance creates one shared instance on first use. The constructor is
 * public, so each new Config builds its own separate map. Looking up a code that is absent returns
 * null from Map.get.
 */
package com.welteren.gcd10000.core.shake;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

public class Config {

    /**
     * Integer keys are boxed in a HashMap, and the lint suggestion to use a sparse array is
     * suppressed.
     */
    @SuppressLint("UseSparseArrays")
    public Map<Integer, String> deviceTypeMap = new HashMap<Integer, String>();
    private static Config config;

    public static Config getInstance() {
        if (config == null) {
            config = new Config();
        }
        return config;
    }

    /**
     * Every key is put once, so no entry overwrites another.
     */
    public Config() {
        // This group covers codes 0x5017 through 0x5037 with no gaps.
        deviceTypeMap.put(0x5019, "IPG-7020PSD-A/IRS/AF");
        deviceTypeMap.put(0x5018, "IPG-7213PAS");
        deviceTypeMap.put(0x5017, "IPG-7213POS");
        deviceTypeMap.put(0x501A, "IPG-7030PAD-A/IRS/AF");
        deviceTypeMap.put(0x501B, "IPG-7113PCS-A/AF");
        deviceTypeMap.put(0x501C, "IPG-5020PSS");
        deviceTypeMap.put(0x501D, "IPG-7340POD");
        deviceTypeMap.put(0x501E, "IPG-7330PAD");
        deviceTypeMap.put(0x501F, "IPG-6320PSD-SV");
        deviceTypeMap.put(0x5020, "IPG-6320PSD-A/AF/IRS/SV");
        deviceTypeMap.put(0x5021, "IPG-5010PHS");
        deviceTypeMap.put(0x5022, "IPG-5013PAS");
        deviceTypeMap.put(0x5023, "IPG-5013PCS");
        deviceTypeMap.put(0x5024, "IPG-7413PAS");
        deviceTypeMap.put(0x5025, "IPG-7410PBS");
        deviceTypeMap.put(0x5026, "IPG-6320PSD-A/AF/IRS");
        deviceTypeMap.put(0x5027, "IPG-7320PSD-T0");
        deviceTypeMap.put(0x5028, "IPG-7320PSD-T1");
        deviceTypeMap.put(0x5029, "IPG-7320PSD-T5");
        deviceTypeMap.put(0x502A, "IPG-7330PSD");
        deviceTypeMap.put(0x502B, "IPG-7550PSD");
        deviceTypeMap.put(0x502C, "IPG-5020POS");
        deviceTypeMap.put(0x502D, "IPG-5010PCS");
        deviceTypeMap.put(0x502E, "IPG-5010PHS-W");
        deviceTypeMap.put(0x502F, "IPG-5020PSS-T3");
        deviceTypeMap.put(0x5030, "IPG-5110PCD");
        deviceTypeMap.put(0x5031, "IPG-5113PAD");
        deviceTypeMap.put(0x5032, "IPG-5113PCD");
        deviceTypeMap.put(0x5033, "IPG-5110PCS");
        deviceTypeMap.put(0x5034, "IPG-5113PAS");
        deviceTypeMap.put(0x5035, "IPG-5113PCS");
        deviceTypeMap.put(0x5036, "IPG-5020PCS");
        deviceTypeMap.put(0x5037, "IPG-5113PMS");

        // These two codes fall between 0x1011 and 0x1014, inside the span of the group below.
        deviceTypeMap.put(0x1012, "IPD-4001NEA");
        deviceTypeMap.put(0x1013, "IPD-4002NGA");

        // Low codes 0x0009 through 0x000E.
        deviceTypeMap.put(0x0009, "AHB-8004HFX");
        deviceTypeMap.put(0x000A, "AHB-8008HFX");
        deviceTypeMap.put(0x000B, "AHB-8016HFX");
        deviceTypeMap.put(0x000C, "AHB-8104HFT");
        deviceTypeMap.put(0x000D, "AHB-8108HFT");
        deviceTypeMap.put(0x000E, "AHB-8116HFT");

        // Codes 0x100E through 0x101D, except 0x1012 and 0x1013, which belong to the group above.
        deviceTypeMap.put(0x100E, "NBD-3916NGT");
        deviceTypeMap.put(0x100F, "NBD-3932NGT");
        deviceTypeMap.put(0x1010, "NBD-3908NGT");
        deviceTypeMap.put(0x1011, "NBD-3916NGT-P8");
        deviceTypeMap.put(0x1014, "NBD-3908NGT-P8");
        deviceTypeMap.put(0x1015, "NBD-3916NGT-P16");
        deviceTypeMap.put(0x1016, "NBD-3932NGT-P8");
        deviceTypeMap.put(0x1017, "NBD-3932NGT-P16");
        deviceTypeMap.put(0x1018, "NBD-3916NGF");
        deviceTypeMap.put(0x1019, "NBD-3936NGF");
        deviceTypeMap.put(0x101A, "NBD-2204NEJ-P4");
        deviceTypeMap.put(0x101B, "NBD-2208NEJ-P8");
        deviceTypeMap.put(0x101C, "NBD-2304NEZ");
        deviceTypeMap.put(0x101D, "NBD-2308NEZ");

        // Continues directly after the previous group, from 0x101E through 0x1023.
        deviceTypeMap.put(0x101E, "TH-2104NEJ");
        deviceTypeMap.put(0x101F, "TH-2108NEJ");
        deviceTypeMap.put(0x1020, "TH-3916NGT");
        deviceTypeMap.put(0x1021, "TH-3932NGT");
        deviceTypeMap.put(0x1022, "TH-3916NGF");
        deviceTypeMap.put(0x1023, "TH-3932NGF");
    }
}
