/*
 * Maps a card template entity between service JSON, which jsonToDescriptor parses through
 * DescriptorTypes with the card template type passed in, and its database table, reached through
 * the Dao and lock the overrides return.
 */
package com.pelsania.xom.model;

import com.pelsania.xom.model.vo.CardTemplateDescriptor;
import com.pelsania.xom.model.vo.DescriptorTypes;
import com.pelsania.xom.model.vo.EntityDescriptor;
import com.pelsania.xom.utils.EntityDeliveryServiceParserException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * A card template of a layout: how a card of a browse page shows its element.
 */
@DatabaseTable
public class CardTemplate extends Entity<CardTemplate>
{
	/** Guards every database call of this class */
	public static final Object DATABASE_LOCK = new Object();

	/** Used by ormlite */
	CardTemplate()
	{
	}

	public CardTemplate(CardTemplateDescriptor desc)
	{
		super(desc);
	}

	@Override
	public String getType()
	{
		return "CardTemplate";
	}

	@Override
	public EntityDescriptor jsonToDescriptor(InputStream json) throws EntityDeliveryServiceParserException
	{
		EntityDescriptor desc = DescriptorTypes.fromJson(EntityDescriptor.readJsonObject(json), DescriptorTypes.CARD_TEMPLATE);
		// A descriptor of any other class is rejected, with its entity type in the message, so the
		// caller gets a parser exception instead of a wrong entity.
		if (!(desc instanceof CardTemplateDescriptor))
		{
			throw new EntityDeliveryServiceParserException("Not a card template: " + desc.entityType);
		}
		return desc;
	}

	@Override
	protected Dao<CardTemplate, String> getInternalDao() throws SQLException
	{
		return dao(CardTemplate.class);
	}

	@Override
	protected Object getDatabaseLock()
	{
		// The class-wide lock is shared by every card template instance.
		return DATABASE_LOCK;
	}
}
