// Stand-in for the Ping++ payment SDK: its debug-log switch (nothing is logged).
package com.pingplusplus.android;

public class PingppLog {

    public static boolean DEBUG = false;
}
