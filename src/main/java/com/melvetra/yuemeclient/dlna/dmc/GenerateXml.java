/*
 * Turns the Item inside a ContentItem into a DIDL-Lite XML string with jUPnP's parser. The
 * ContentItem must carry an Item, not only a container.
 */
package com.melvetra.yuemeclient.dlna.dmc;

import com.melvetra.yuemeclient.dlna.ContentItem;

import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.DIDLContent;

/**
 * 生成条目的DIDL-Lite描述，作为SetAVTransportURI的metaData
 */
public class GenerateXml {

	public String generate(ContentItem content) throws Exception {
		DIDLContent didl = new DIDLContent();
		didl.addItem(content.getItem());
		return new DIDLParser().generate(didl);
	}
}
