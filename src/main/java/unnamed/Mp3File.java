package unnamed;

import java.io.IOException;

import javax.microedition.io.file.FileConnection;

public final class Mp3File extends MediaFile {
   public Mp3File(final FileConnection fc) {
      super(fc);
   }

   public final boolean loadInfo() {
      MediaEntry tag = null;

      try {
         tag = Id3v2Tag.readTag(this.connection);
         if (null == tag) {
            tag = TagReader.readTag(this.connection);
         }

         if (null == tag) {
            tag = IdFault.fromFileConnection(this.connection);
         }

         if (null == tag) {
            return false;
         } else {
            if (null == this.info) {
               this.info = new MediaTagSet(tag);
            } else {
               this.info.add(tag);
            }

            return true;
         }
      } catch (IOException e) {
         return false;
      }
   }

   public final MediaTagSet getInfo() {
      if (null == this.info) {
         this.loadInfo();
      }

      return this.info;
   }
}
