// Stand-in for Universal Image Loader's Md5FileNameGenerator: only the constructor ImageLoad
// calls. The stand-in ImageLoader keeps no disc cache (ImageLoad saves its own copies), so no
// file name is ever generated from it.
package com.nostra13.universalimageloader.cache.disc.naming;

public class Md5FileNameGenerator {
}
