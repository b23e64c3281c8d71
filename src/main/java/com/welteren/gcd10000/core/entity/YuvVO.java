package com.welteren.gcd10000.core.entity;

/**
 * One decoded YUV frame handed to the live-view UI; callers only pass it along.
 */
public class YuvVO {
}
