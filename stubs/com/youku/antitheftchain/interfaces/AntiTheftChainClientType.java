// Stand-in for the Youku anti-theft-chain SDK (com.youku.antitheftchain, not served): the client kinds.
package com.youku.antitheftchain.interfaces;

public enum AntiTheftChainClientType {
    Internal, External
}
