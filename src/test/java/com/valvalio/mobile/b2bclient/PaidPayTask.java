package com.valvalio.mobile.b2bclient;

import com.alipay.sdk.app.PayTask;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/** Test only: lets a test have the pay SDK stand-in answer paid; otherwise it answers as it does. */
@Implements(PayTask.class)
public class PaidPayTask {
	static boolean paid;
	@RealObject
	private PayTask real;

	@Implementation
	protected String pay(String orderInfo, boolean showLoading) {
		return paid ? "resultStatus={9000};result={success=\"true\"};memo={}"
				: reflector(Real.class, real).pay(orderInfo, showLoading);
	}

	@ForType(PayTask.class)
	interface Real {
		@Direct
		String pay(String orderInfo, boolean showLoading);
	}
}
