package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsShareSender extends Thread 
{	
	private String phoneNumber = null;
	
	public SmsShareSender(String phone) 
	{	
		phoneNumber = phone;
	}

	public final void run()
	{
		User user = ApplicationData.getLibrary();
		
		String message = null;
		
		if (null != user)
		{
			message = Localizer.localize("Share_Application_Text");
			int index = message.indexOf("%DOWNLOAD_URL%");
			// Placeholders are replaced only when found past index 0; 14 is the length of
			// %DOWNLOAD_URL%.
			if (index > 0)
			{
				String prefix = message.substring(0, index);
				String suffix = message.substring(index+14, message.length());
			
				String downloadUrl = "http://m.share.example/download";
				
				message = prefix + " " + downloadUrl + " " + suffix;
				
				// the username placeholder is only replaced once the download url is in place
				index = message.indexOf("%USERNAME%");
				if (index > 0)
				{
					String userPrefix = message.substring(0, index);
				
					String userName = user.name;
					// Names are cut to 20 characters, and everything after the %USERNAME%
					// placeholder is replaced by the quoted name and a full stop.
					if (userName.length() > 20)
						userName = userName.substring(0, 20);
					message = userPrefix + "'" + userName + "'.";
				}
			}
		}
		else
		{
			message = Localizer.localize("Share_Application_Text_No_Username");
			int index = message.indexOf("%DOWNLOAD_URL%");
			if (index > 0)
			{
				String prefix = message.substring(0, index);
				String suffix = message.substring(index+14, message.length());
			
				String downloadUrl = "http://m.share.example/download";
				
				message = prefix + downloadUrl + " " + suffix;
			}
		}
				
		int status = sendSms(phoneNumber, message);
		
		// The previous screen is restored before the result message is scheduled 500 ms later.
		ScreenStack.showPrevious();
		
		if (status == 0)
		{
			AppController.scheduleInfo(Localizer.localize("Application_Shared_Successfully"), 500);
		}
		else if (status == -1)
		{
			AppController.scheduleWarning(Localizer.localize("Error_Sharing_Application"), 500);
		}
		else if (status == -2)
		{
			AppController.scheduleWarning(Localizer.localize("SMS_sending_not_allowed"), 500);
		}
	}
	
	private static int sendSms(String phone, String text)
	{
		int status = 0;
		MessageConnection client = null;
		TextMessage textMessage = null;
		
		String address = null;
		try
		{
			address = "sms://" + phone;
		    client = (MessageConnection) Connector.open(address);
		}
		catch (IOException e)
		{
		    return -1;
		}
		catch (SecurityException e)
		{
		    return -2;
		}

	    textMessage = (TextMessage) client.newMessage(MessageConnection.TEXT_MESSAGE);

	    textMessage.setPayloadText(text);
	    
		try
		{
		    client.send(textMessage);
		}
		catch (IOException e)
		{
		    status = -1;
		}
		catch (SecurityException e)
		{
			// 1 means the permission is granted
			if (AppController.midlet.checkPermission("javax.wireless.messaging.sms.send") != 1)
				status = -2;
			else
				status = -1;
		}
		catch (Exception e)
		{
			status = -1;
		}
		
		try
		{
		    client.close();
		}
		catch (IOException e)
		{
		}
		
		return status;
	}	
}
