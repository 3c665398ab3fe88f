// Stand-in for the Firebase JobDispatcher job: the JobService to run and a tag.
package com.firebase.jobdispatcher;

public class Job {
    private final Class<? extends JobService> service;
    private final String tag;

    private Job(Class<? extends JobService> service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    public static class Builder {
        private Class<? extends JobService> service;
        private String tag;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * This checks nothing, unlike the library, whose builder throws when the service or tag is
         * missing.
         */
        public Job build() {
            return new Job(service, tag);
        }
    }
}
