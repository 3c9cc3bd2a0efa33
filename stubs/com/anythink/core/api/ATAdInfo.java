// Stand-in for the TopOn ad SDK's ad info: carries nothing here.
package com.anythink.core.api;

public class ATAdInfo {
}
