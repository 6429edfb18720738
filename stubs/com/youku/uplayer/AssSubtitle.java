// Stand-in for the Youku uplayer SDK (com.youku.uplayer, not served): a subtitle line, only handed on.
package com.youku.uplayer;

public class AssSubtitle {
}
