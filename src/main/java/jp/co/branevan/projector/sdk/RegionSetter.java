package jp.co.branevan.projector.sdk;

/**
 * Singleton for the display region settings of the SDK.
 */
public class RegionSetter
{
	private static RegionSetter instance = null;

	private RegionSetter()
	{
	}

	public static RegionSetter getRegionSetter()
	{
		if(instance == null)
		{
			instance = new RegionSetter();
		}
		return instance;
	}
}
