/*
 * Downloads the page at a given address on its own thread and streams it through an HTML-to-SAX
 * reader into a caller-supplied content handler. Results reach the UI side as Bundles carrying an
 * int under "state", posted through one static Handler. The static send methods let handler
 * callbacks post found items or state changes while parsing runs. setUrlString must be called
 * before start, because run builds the URL from that field.
 */
package com.evlaBex.android.EstateInfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.htmlparser.sax.XMLReader;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyHtmlParserThread extends Thread {
	private URL mUrl;
	private XMLReader mXMLReader;
	private DefaultHandler mParserHandler;
	private String mUrlString;
	/**
	 * Static, so every instance and both static send methods share whichever handler was assigned
	 * last.
	 */
	private static Handler mThreadHandler;
	private int mPageNumber;
	public final static int END_PARSING = 1;
	public final static int FIND_ITEM = 2;
	public final static int START_PARSING = 0;
	public final static int ERROR = 3;
	
	public MyHtmlParserThread (Handler threadHandler, DefaultHandler parserHandler) {
		mThreadHandler = threadHandler;
		try {
			mXMLReader = new XMLReader();
			mParserHandler = parserHandler;
			mXMLReader.setContentHandler(mParserHandler);
		}
		catch (Exception e) {
		}
	}
	
	public static void sendFoundData(Bundle bundle) {
		Message msg = mThreadHandler.obtainMessage();
		// Overwrites any "state" key already in the caller's bundle with FIND_ITEM.
		bundle.putInt("state", FIND_ITEM);
		msg.setData(bundle);
		mThreadHandler.sendMessage(msg);
	}
	
	public static void sendParserState(int state) {
		Message msg = mThreadHandler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putInt("state", state);
		msg.setData(bundle);
		mThreadHandler.sendMessage(msg);
	}
	
	public void setThreadHandler(Handler threadHandler) {
		mThreadHandler = threadHandler;
	}
	
	public void setParserHandler(DefaultHandler parserHandler) {
		mParserHandler = parserHandler;
		mXMLReader.setContentHandler(mParserHandler);
	}
	
	public void setUrlString(String urlString) {
		mUrlString = urlString;
	}

	public void run (){
		try
		{
			mUrl = new URL(mUrlString);
			// The stream is closed in finally even when parsing throws; both I/O and SAX failures
			// end up reported as ERROR.
			InputStream stream = mUrl.openStream();
			try
			{
				mXMLReader.parse(new InputSource(stream));
			}
			finally
			{
				stream.close();
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
			sendParserState(ERROR);
		}
		catch(SAXException e)
		{
			e.printStackTrace();
			sendParserState(ERROR);
		}
	}
	
}
