// Stand-in for Baidu AppX SDK com.baidu.appx.BDBannerAd (vendor jar, not on Maven Central); only the type is used.
package com.baidu.appx;

public class BDBannerAd {
}
