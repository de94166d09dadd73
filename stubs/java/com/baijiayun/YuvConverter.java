// Stand-in for the WebRTC fork's YuvConverter (no GL conversion here).
package com.baijiayun;

public class YuvConverter {
}
