/*
 * Stand-in for the camera maker's SDK (package x1.Studio.Core), for running the app without
 * cameras. Only the callbacks that the app's screens implement.
 */
package x1.Studio.Core;

import java.nio.ByteBuffer;

/**
 * Receives the replies and events of OnlineService. All calls arrive on the service's own thread.
 */
public interface IVideoDataCallBack {

	/** A reply or event of the account service or a camera: type, result, text length, text. */
	void OnCallbackFunForComData(int Type, int Result, int AttachValueBufSize, String AttachValueBuf);

	/**
	 * One decoded frame: call id, the RGB_565 pixels (a wrapped array, position 0), width, height,
	 * encode (-110 on the last frame of a recording) and the time in ms since the call started.
	 */
	void OnCallbackFunForDataServer(String CallId, ByteBuffer Buf, int FrameWidth, int FrameHeight,
			int Encode, int Time);

	/** An undecoded frame. The stand-in sends none. */
	void OnCallbackFunForUnDecodeDataServer(String CallId, byte[] Buf, int FrameWidth, int FrameHeight,
			int Encode, int Time, int FrameType);

	/** One camera of the account's list (GB18030 text); flag 0 on the last one. */
	void OnCallbackFunForGetItem(byte[] Item, int Flag);

	/** A camera found on the LAN, or a LAN reply whose kind ("301", "304", "305") is in Devid. */
	void OnCallbackFunForLanDate(String Devid, String DevType, int hkid, int ChannelCount, int State,
			String AudioType);

	/** The result of doRegWanService (1 registered) or of capture (0 saved, -1 failed). */
	void OnCallbackFunForRegionMonServer(int Result);

	/** A transfer rate report. The stand-in sends none. */
	void OnCallbackFunForIPRateData(String Rate);
}
