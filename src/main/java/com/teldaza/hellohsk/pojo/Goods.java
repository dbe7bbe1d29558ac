package com.teldaza.hellohsk.pojo;

import java.io.Serializable;

/** One product of pay/product. */
public class Goods implements Serializable {
	private static final long serialVersionUID = 1L;
}
