package com.pelsania.xom.model;

import com.pelsania.xom.model.vo.DescriptorTypes;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.model.vo.LayoutDescriptor;
import com.pelsania.xom.operation.refresh.EntityRefreshOperation;
import com.pelsania.xom.utils.EntityDeliveryServiceParserException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * The layout of a collection's browse page; its "cardTemplates" link lists the card templates it
 * places its cards by (made by the LayoutRefreshOperation).
 */
@DatabaseTable
public class Layout extends Entity<Layout>
{
	/** Guards every database call of this class */
	public static final Object DATABASE_LOCK = new Object();

	/** Used by ormlite */
	Layout()
	{
	}

	public Layout(LayoutDescriptor desc)
	{
		super(desc);
	}

	@Override
	public String getType()
	{
		return "Layout";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException
	{
		// Rejects JSON that parses to any descriptor other than a layout.
		EntityDescriptor desc = DescriptorTypes.fromJson(EntityDescriptor.readJsonObject(json), DescriptorTypes.LAYOUT);
		if (!(desc instanceof LayoutDescriptor))
		{
			throw new EntityDeliveryServiceParserException("Not a layout: " + desc.entityType);
		}
		return desc;
	}

	@Override
	protected Dao<Layout, String> getInternalDao() throws SQLException
	{
		return dao(Layout.class);
	}

	@Override
	protected Object getDatabaseLock()
	{
		return DATABASE_LOCK;
	}

	@Override
	protected EntityRefreshOperation createRefreshOperation()
	{
		// A layout refreshes through the operation made for layouts.
		return _operationFactory.createLayoutRefreshOperation(this);
	}

}
