package com.pelsania.xom.model;

import com.pelsania.xom.model.vo.BannerDescriptor;
import com.pelsania.xom.model.vo.DescriptorTypes;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.utils.EntityDeliveryServiceParserException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * A banner element of a collection: an image card whose tap opens its url.
 */
@DatabaseTable
public class Banner extends ContentElement<Banner>
{
	/** Guards every database call of this class */
	public static final Object DATABASE_LOCK = new Object();

	/** Used by ormlite */
	Banner()
	{
	}

	public Banner(BannerDescriptor desc)
	{
		super(desc);
	}

	@Override
	public String getType()
	{
		return "Banner";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException
	{
		// A descriptor of another entity type is rejected, not taken as a banner.
		EntityDescriptor desc = DescriptorTypes.fromJson(EntityDescriptor.readJsonObject(json), DescriptorTypes.BANNER);
		if (!(desc instanceof BannerDescriptor))
		{
			throw new EntityDeliveryServiceParserException("Not a banner: " + desc.entityType);
		}
		return desc;
	}

	@Override
	protected Dao<Banner, String> getInternalDao() throws SQLException
	{
		// Banner rows go through their own Dao. Its calls are guarded by DATABASE_LOCK via
		// getDatabaseLock.
		return dao(Banner.class);
	}

	@Override
	protected Object getDatabaseLock()
	{
		return DATABASE_LOCK;
	}

	/** Where a tap on the banner leads, or null. */
	public String getUrl()
	{
		EntityDescriptor desc = getDescriptor();
		// Returns null when the descriptor is not a BannerDescriptor, or when it carries no url.
		return desc instanceof BannerDescriptor ? ((BannerDescriptor) desc).url : null;
	}
}
