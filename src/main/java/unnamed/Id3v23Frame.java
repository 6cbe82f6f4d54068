package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class Id3v23Frame extends FrameBase {
   public Id3v23Frame(final String id, final int size) {
      super(id, size);
   }

   public final FrameBase readFrame(final InputStream is, final String id, final int size) {
      return Id3v23Frame.parseFrame(is, id, size);
   }

   private static FrameBase parseFrame(final InputStream is, final String id, final int size) {
      Id3v23Frame frame = new Id3v23Frame(id, size);
      byte[] data = null;
      if ('T' == id.charAt(0) && 'X' != id.charAt(1)) {
         if (size < 1) {
            return null;
         }

         try {
            data = new byte[1];
            is.read(data, 0, 1);
            if (data[0] >= 0 && data[0] <= 3) {
               frame.encodingIndex = data[0];
               data = Id3v23Frame.readBytes(is, size - 1);
               frame.values = Id3v23Frame.parseStrings(data, frame.encodingIndex);
               return frame;
            } else {
               is.skip(size - 1);
               return null;
            }
         } catch (IOException e) {
            Logger.logException("Problem reading ID3V2_3 frame: ", e);
            return frame;
         }
      } else {
         return frame;
      }
   }

   private static byte[] readBytes(final InputStream is, final int count) throws IOException {
      int chunk = Math.max(1, Math.min(count, 4096));
      ByteArrayOutputStream out = new ByteArrayOutputStream(chunk);
      byte[] buffer = new byte[chunk];
      int remaining = count;
      while (remaining > 0) {
         int n = is.read(buffer, 0, Math.min(remaining, buffer.length));
         if (n < 0) {
            break;
         }
         out.write(buffer, 0, n);
         remaining -= n;
      }
      return out.toByteArray();
   }

   public final boolean isValidId(final String frameId) {
      return Id3v23Frame.isKnownFrameId(frameId);
   }

   private static boolean isKnownFrameId(final String frameId) {
      if (frameId.length() < 4) {
         return false;
      } else {
         switch(frameId.charAt(0)) {
         case 'T':
            if (!"".equals(frameId)) {
               if ("TALB".equals(frameId)) {
                  return true;
               }

               if ("TOAL".equals(frameId)) {
                  return true;
               }

               if ("TCOM".equals(frameId)) {
                  return true;
               }

               if ("TCON".equals(frameId)) {
                  return true;
               }

               if ("TIT2".equals(frameId)) {
                  return true;
               }

               if ("TIT3".equals(frameId)) {
                  return true;
               }

               if ("TSOT".equals(frameId)) {
                  return true;
               }

               if ("TPE1".equals(frameId)) {
                  return true;
               }

               if ("TPE2".equals(frameId)) {
                  return true;
               }

               if ("TPE3".equals(frameId)) {
                  return true;
               }

               if ("TPE4".equals(frameId)) {
                  return true;
               }

               if ("TRCK".equals(frameId)) {
                  return true;
               }

               if ("TRDA".equals(frameId)) {
                  return true;
               }

               if ("TYER".equals(frameId)) {
                  return true;
               }

               if ("TDRC".equals(frameId)) {
               }
            }

            return false;
         default:
            return false;
         }
      }
   }

   private static Vector parseStrings(final byte[] frameData, final int encoding) {
      Vector stringFrames = new Vector(1);
      int i = 0;
      int increment = 1;
      byte null2 = 0;
      // UTF-16 encodings end each string with two zero bytes
      if (encoding == 1 || encoding == 2) {
         null2 = 1;
         increment = null2 + 1;
      }

      int len = frameData.length;

      while(i < len - null2) {
         int nullOneIndex;
         for(nullOneIndex = i; i < len - null2 && (frameData[i] != 0 || frameData[i + null2] != 0); i += increment) {
         }

         if (1 == null2) {
            try {
               byte[] stringBytes = new byte[i - nullOneIndex];
               System.arraycopy(frameData, nullOneIndex, stringBytes, 0, i - nullOneIndex);
               stringFrames.addElement(new String(stringBytes, getEncodingName(encoding)));
            } catch (UnsupportedEncodingException e) {
               Logger.logTextLine("Unable to parse String with encoding " + encodingNames[encoding] + ": " + e.getMessage());
            }
         } else {
            try {
               stringFrames.addElement(new String(frameData, nullOneIndex, i - nullOneIndex, getEncodingName(encoding)));
            } catch (UnsupportedEncodingException e) {
               Logger.logTextLine("Unable to parse String with encoding " + encodingNames[encoding] + ": " + e.getMessage());
            }
         }

         i += increment;
      }

      return stringFrames;
   }

   public final String readFrameId(final InputStream in) {
      return TagReader.readString(in, 4);
   }

   public final int readSize(final InputStream in) {
      return Id3v2Tag.readFrameSize(in, 4);
   }

   public final void skipFlags(final InputStream in) throws IOException {
      in.skip(2L);
   }

    public final FrameBase getAlbum(FrameMap frames) {
        Id3v23Frame albumFrame = null;
        Vector albumElements = frames.get("TALB");
        if(null != albumElements && albumElements.size() > 0) {
            albumFrame = (Id3v23Frame)albumElements.lastElement();
        } else {
            albumElements = frames.get("TOAL");
            if(null != albumElements && albumElements.size() > 0) {
                albumFrame = (Id3v23Frame)albumElements.lastElement();
            }
        }

        return albumFrame;
    }

   public final FrameBase getArtist(FrameMap frames) {
      Id3v23Frame artistFrame = null;
      Vector artistElements = frames.get("TPE1");
      if (null != artistElements && artistElements.size() > 0) {
         artistFrame = (Id3v23Frame)artistElements.lastElement();
      } else {
         artistElements = frames.get("TPE2");
         if (null != artistElements && artistElements.size() > 0) {
            artistFrame = (Id3v23Frame)artistElements.lastElement();
         } else {
            artistElements = frames.get("TPE3");
            if (null != artistElements && artistElements.size() > 0) {
               artistFrame = (Id3v23Frame)artistElements.lastElement();
            } else {
               artistElements = frames.get("TCOM");
               if (null != artistElements && artistElements.size() > 0) {
                  artistFrame = (Id3v23Frame)artistElements.lastElement();
               }
            }
         }
      }

      return artistFrame;
   }

    public final FrameBase getTitle(FrameMap frames) {
        Id3v23Frame titleFrame = null;
        Vector titleElements = frames.get("TIT2");
        if(null != titleElements && titleElements.size() > 0) {
            titleFrame = (Id3v23Frame)titleElements.lastElement();
        } else {
            titleElements = frames.get("TSOT");
            if(null != titleElements && titleElements.size() > 0) {
                titleFrame = (Id3v23Frame)titleElements.lastElement();
            }
        }

        return titleFrame;
    }

    public final FrameBase getTrack(FrameMap frames) {
        Id3v23Frame trackFrame = null;
        Vector trackElements = frames.get("TRCK");
        if(null != trackElements && trackElements.size() > 0) {
            trackFrame = (Id3v23Frame)trackElements.lastElement();
        }

        return trackFrame;
    }

    public final FrameBase getGenre(FrameMap frames) {
        Id3v23Frame genreFrame = null;
        Vector genreElements = frames.get("TCON");
        if(null != genreElements && genreElements.size() > 0) {
            genreFrame = (Id3v23Frame)genreElements.lastElement();
        }

        return genreFrame;
    }

    public final FrameBase getYear(FrameMap frames) {
        Id3v23Frame yearFrame = null;
        Vector yearElements = frames.get("TYER");
        if(null != yearElements && yearElements.size() > 0) {
            yearFrame = (Id3v23Frame)yearElements.lastElement();
        }

        return yearFrame;
    }

   public final int getEncodingCount() {
      return 6;
   }
}
