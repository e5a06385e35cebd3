/*
 * Watches connectivity changes and forwards each one to Lua as a JSON message holding a
 * NetWorkState. A single instance is shared; init stores a context and registers once, either with
 * a ConnectivityManager callback on Lollipop and later or with a CONNECTIVITY_ACTION broadcast
 * receiver before that. Both paths classify through NetStateUtils and end in onNetWorkStateChange.
 * destroy unregisters whichever listener that API level used and clears the flag, so a later init
 * registers again.
 */
package com.lanveria.netWork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.lanveria.entity.luaManager.LuaCallManager;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkMonitorManager {
    /**
     * This context registers and unregisters the listeners and is also passed to NetStateUtils
     * from the callback path.
     */
    private Context application;
    /**
     * Cleared by destroy; while set, later init calls only replace the stored context.
     */
    private boolean hasInitial = false;

    /**
     * Used only below Lollipop. It reacts solely to CONNECTIVITY_ACTION and classifies with the
     * context the broadcast delivers.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int state = NetStateUtils.getAPNType(context);
                NetWorkState netWorkState = NetWorkState.NONE;
                // Codes 2 and 4, meaning 3G and LTE, fall to default and are reported as GPRS, so
                // only WIFI, GPRS and NONE reach Lua.
                switch (state) {
                    case 0:
                        netWorkState = NetWorkState.NONE;
                        break;
                    case 1:
                        netWorkState = NetWorkState.GPRS;
                        break;
                    case 3:
                        netWorkState = NetWorkState.WIFI;
                        break;
                    default:
                        netWorkState = NetWorkState.GPRS;
                        break;
                }
                postNetState(netWorkState);
            }
        }
    };
    /**
     * Kept so destroy can unregister the same callback object that was registered.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;

    private NetWorkMonitorManager() {

    }

    private static NetWorkMonitorManager ourInstance;


    /**
     * The lock covers only the null check and creation; each caller gets the same instance.
     */
    public static NetWorkMonitorManager getInstance() {
        synchronized (NetWorkMonitorManager.class) {
            if (ourInstance == null) {
                ourInstance = new NetWorkMonitorManager();
            }
        }
        return ourInstance;
    }

    /**
     * Does nothing if getInstance was never called; the instance itself is kept.
     */
    public static void release() {
        if (ourInstance != null) {
            ourInstance.destroy();
        }
    }

    /**
     * Calls after the first registration only swap the context, so destroy then unregisters
     * through the newest one.
     */
    public void init(Context context) {
        Objects.requireNonNull(context, "application can not be null");
        this.application = context;
        initMonitor();
    }

    private void initMonitor() {
        if (hasInitial) {
            return;
        }

        hasInitial = true;

        // The branch is chosen by API level, and destroy checks the same level to undo it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    // onAvailable does not inspect the Network argument; it re-reads the active
                    // connection and maps it the same way as the receiver.
                    int state = NetStateUtils.getAPNType(application);
                    NetWorkState netWorkState = NetWorkState.NONE;
                    switch (state) {
                        case 0:
                            netWorkState = NetWorkState.NONE;
                            break;
                        case 1:
                            netWorkState = NetWorkState.GPRS;
                            break;
                        case 3:
                            netWorkState = NetWorkState.WIFI;
                            break;
                        default:
                            netWorkState = NetWorkState.GPRS;
                            break;
                    }
                    postNetState(netWorkState);
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    // Losing a network always reports NONE without re-checking, even if another
                    // network stays up.
                    postNetState(NetWorkState.NONE);
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                    super.onLosing(network, maxMsToLive);
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    super.onCapabilitiesChanged(network, networkCapabilities);
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                    super.onLinkPropertiesChanged(network, linkProperties);
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();
                }
            };
            // From O the default-network callback tracks only the system's default network.
            // Earlier versions register for a request with default capabilities.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                connectivityManager.registerDefaultNetworkCallback(mNetworkCallback);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                NetworkRequest request = new NetworkRequest.Builder()
                        .build();
                connectivityManager.registerNetworkCallback(request, mNetworkCallback);
            }
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            application.registerReceiver(receiver, filter);
        }
    }

    public void destroy() {
        // Without a prior init there is no context and nothing was registered, so destroy returns
        // early.
        if (this.application == null) {
            return;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            application.unregisterReceiver(receiver);
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.unregisterNetworkCallback(mNetworkCallback);
        }
        // Resetting the flag lets the next init register a fresh listener.
        hasInitial = false;
    }


    private void postNetState(NetWorkState netWorkState) {
        onNetWorkStateChange(netWorkState);
    }

    public void onNetWorkStateChange(NetWorkState state) {

        JSONObject jsonObj = new JSONObject();
        try {
            // The enum goes in as an object, and org.json writes it by its toString, e.g.
            // {"netWorkState":"WIFI"}.
            jsonObj.put("netWorkState", state);
            // The JSON is handed to Lua with code -7. A JSON error is only printed, so nothing is
            // sent.
            LuaCallManager.callLua(-7, jsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
